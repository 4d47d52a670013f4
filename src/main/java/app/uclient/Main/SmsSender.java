package app.uclient.Main;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
{
    private final String     phoneNumber;
    private final String     messageText;
    /**
     * Rebuilt from empty on each send(). For example, "1. 4. 7." marks a first-try success, and
     * "1. 4. 5:<exception>. 1. 2. 4. 7." marks a success on the retry with ":0".
     */
    private       String     log;

    /**
     * Public and never read by this class; set only from the constructor.
     */
    public        String  tag;
    public        String  extra;

    public SmsSender( String aPhoneNumber, String aMessageText, String aTag, String aExtra )
    {
        this.phoneNumber = aPhoneNumber;
        this.messageText = aMessageText;
        this.tag         =  aTag;
        this.extra       = aExtra;
    }

    /**
     * Returns true only when conn.send completed without an exception. Every failure is caught and
     * appended to the log rather than thrown.
     */
    public final boolean send()
    {
        boolean result = false; // Not sent yet
        MessageConnection conn = null;
        boolean restart = true;
        int tryCount = 0; // Becomes 1 once the ":0" port suffix has been tried
        String smsPhoneNumber = "sms://" + phoneNumber;
        log = "";
        while( restart )
        {            
            log = log + "1. ";
            restart = false;
            if( tryCount != 0 )
            {
                smsPhoneNumber = smsPhoneNumber + ":0";
                log = log + "2. ";
            }
            boolean nextStep = true;        
            try
            {
                // If opening fails, sending and closing are skipped for this pass, and because
                // restart is already false the loop ends with result false.
                conn =  ( MessageConnection ) Connector.open( smsPhoneNumber );
            }
            catch ( Exception e )
            {
                log = log + "3:" +e + ". " ;
                nextStep = false;
            }            
            if( nextStep )
            {               
                log = log + "4. ";
                boolean smsSent = false;
                try
                {
                    TextMessage smsMessage = (TextMessage) conn.newMessage( MessageConnection.TEXT_MESSAGE );
                    smsMessage.setPayloadText( messageText ); 
                    conn.send( smsMessage );
                    smsSent = true;
                }
                catch ( NumberFormatException nfe )
                {
                    log = log + "5:" +nfe + ". " ;
                    // tryCount limits the retry to one, so a second NumberFormatException leaves
                    // restart false and ends the loop.
                    if( tryCount == 0 ) 
                    {
                        restart = true; // Retry once with the ":0" port suffix
                        tryCount = 1; 
                    }  
                }
                catch ( Exception e )
                {
                    log = log + "6:" +e + ". " ;
                }
                if( smsSent ) 
                {
                    result = true; // sent 
                    log = log + "7. ";
                }

                // Runs after every attempt that opened a connection, whether or not the send
                // succeeded, and before any retry opens a new one.
                if( conn != null )
                {
                    try
                    {
                        conn.close();
                    }
                    catch ( Exception e )
                    {
                        log = log + "8:" +e + ". " ;
                    }
                }
            }
        }               
        return result;
    }

    final public String getPhoneNumber()
    {
        return phoneNumber;
    }

    final public String getMessageText()
    {
        return messageText;
    }

    final public String getLog()
    {
        return log;
    }
}
