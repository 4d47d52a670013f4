package app.uclient.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.core.AppState;
import app.core.ObjectCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import server.StandIn;

public class ClientTest
{
    private static int count( String line )
    {
        int n = 0;
        for( int i = 0; i < StandIn.received.size(); i++ )
        {
            n += StandIn.received.get( i ).equals( line ) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void helloSoundEventSmsStopAndSecondStart() throws Exception
    {
        Phone.start();
        final String hello = "hello " + UMidlet.sessionId + " 0.0.18-5 0 " + UMidlet.platform + " " + UMidlet.imei + " false true false";
        assertEquals( hello, StandIn.received.get( 0 ) );

        // The start page asks for its sound; the sound that comes is kept and not asked for again.
        final Integer key = UMidlet.getInteger( "beep.wav".hashCode() );
        Phone.waitFor( () -> ObjectCache.cache.get( key ) != null && ( (ObjectCache) ObjectCache.cache.get( key ) ).hasValue() );
        Phone.load( 40 );
        assertEquals( 1, count( "sound beep.wav" ) );

        // Its button's event makes the server order an SMS, and the result goes back.
        Phone.press( Canvas.FIRE );
        Phone.waitFor( () -> count( "sms order-7 x1 true 1. 4. 7. " ) == 1 );
        assertEquals( 1, count( "event 5 " ) );
        assertEquals( "+4917012345: Your code is 42", Connection.sent.lastElement() );

        UMidlet.instance.destroyApp( true );
        Phone.waitFor( () -> count( "closed" ) == 1 );
        new UMidlet();
        Phone.waitFor( () -> count( hello ) == 2 && AppState.app.page != null );
        assertEquals( 1, count( "sound beep.wav" ) );
    }

    @Test
    public void slicesAreWrittenAndReadAtTheirOffsets() throws Exception
    {
        try( ServerSocket server = new ServerSocket( 0 ) )
        {
            SocketClient client = new SocketClient( "localhost:" + server.getLocalPort() );
            Socket peer = server.accept();
            client.writeBytes( new byte[] { 1, 2, 3, 4 }, 2, 2 );
            client.flush( true );
            byte[] sent = new byte[2];
            new DataInputStream( peer.getInputStream() ).readFully( sent );
            assertArrayEquals( new byte[] { 3, 4 }, sent );

            DataOutputStream out = new DataOutputStream( peer.getOutputStream() );
            out.writeInt( 2 );
            out.write( new byte[] { 7, 8 } );
            out.flush();
            byte[] buffer = { 1, 2, 3, 4 };
            client.readFully( buffer, 2, 2 );
            assertArrayEquals( new byte[] { 1, 2, 7, 8 }, buffer );
            client.close();
            peer.close();
        }
    }
}
