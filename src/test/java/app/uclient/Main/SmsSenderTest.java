package app.uclient.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsSenderTest
{
    @Test
    public void sendsThroughThePhonesSmsService()
    {
        SmsSender sms = new SmsSender( "+4917012345", "see you at 8", "tag", "extra" );
        assertTrue( sms.send() );
        assertEquals( "+4917012345: see you at 8", Connection.sent.lastElement() );
        assertEquals( "1. 4. 7. ", sms.getLog() );
    }

    @Test
    public void aBadNumberFailsWithTheReasonInTheLog()
    {
        int before = Connection.sent.size();
        SmsSender sms = new SmsSender( "01x5", "lost", "tag", "extra" );
        assertFalse( sms.send() );
        assertTrue( sms.getLog(), sms.getLog().startsWith( "1. 3:" ) && sms.getLog().indexOf( "bad number" ) > 0 );
        assertEquals( before, Connection.sent.size() );
    }
}
