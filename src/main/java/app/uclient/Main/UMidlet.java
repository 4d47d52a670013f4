package app.uclient.Main;

import app.core.Static;
import app.core.Dispatcher;
import app.core.AppState;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class UMidlet extends MIDlet
{
    public static String langStrings[];
    public static String version;
    public static UMidlet instance;
    public static Display display; 
    public static String  sessionId;
    public static String  partnerId;
    public static String  platform;
    public static byte[]  versionBytes;
    public static String imei;
    public static int     buildNumber;
    // Cached Boolean values to reduce memory traffic
    public static Boolean trueValue;
    public static Boolean falseValue;
    // Caches all possible integer values from -128 to 1000 in order to avoid the 
    // need to dynamically allocate new instance objects each time small integer values are cast to objects.
    private static Integer [] integerCache;

    public static int softKeyLeft;
    public static int softKeyRight;

    /**
     * Runs initStatics() once at class load, so every static field holds its default before the
     * constructor reads or overrides it.
     */
    static
    {
        Static.regClass( 16 );
        initStatics();
    }

    public UMidlet()
    {
        instance = this;
        display = Display.getDisplay(this);
        // Fixed at 26 entries; lines beyond the 26th in the language file are ignored.
        langStrings = new String[ 26 ];
        // Read all strings for current language into array langStrings:
        Vector langLines = splitLines( readResource( "/text/lang.txt" ) );
        for( int i = 0; i < langStrings.length; i++ )
        {
            if( i < langLines.size() )
            {
                langStrings[i] = (String) langLines.elementAt( i );
            }
            else
            {
                langStrings[i] = ""; // Entries missing from the language file default to an empty string
            }
        }
        // partnerId keeps the default "0" from initStatics() unless the application property is
        // set.
        if (getAppProperty("partnerID") != null)
        {
            partnerId = getAppProperty("partnerID");
        }
        platform  = System.getProperty("microedition.platform");
        if ( platform == null ) platform = "";

        // The id is stored in slot -1, so a new one is built only when nothing or an empty string
        // was stored. Otherwise the stored id is reused across starts.
        if( ( sessionId = Dispatcher.getInstance().loadString( -1 ) ) == null || sessionId.length() == 0 )
        {
            // Build a session id from the current date and time plus a random number:
            StringBuffer buffer  = new StringBuffer();
            Random       rnd     = new Random();
            Calendar     date    =  Calendar.getInstance();
            date.setTime( new Date() );
            // The format is "0.YEAR_MONTH_DAY_HOUR_MINUTE_SECOND_RANDOM". Calendar.MONTH is
            // zero-based, so January appears as 0, and no field is zero-padded.
            buffer.append( 0   );                  buffer.append( '.' );
            buffer.append( date.get( Calendar.YEAR     ) );        buffer.append( '_' );
            buffer.append( date.get( Calendar.MONTH    ) );        buffer.append( '_' );
            buffer.append( date.get( Calendar.DAY_OF_MONTH ) );    buffer.append( '_' );
            buffer.append( date.get( Calendar.HOUR_OF_DAY  ) );   buffer.append( '_' );
            buffer.append( date.get( Calendar.MINUTE       ) );        buffer.append( '_' );
            buffer.append( date.get( Calendar.SECOND       ) );      buffer.append( '_' );
            buffer.append( Math.abs( rnd.nextInt() ) );            
            sessionId = buffer.toString();
            Dispatcher.getInstance().saveString( -1, sessionId );
        }
           
        // System properties under which various vendors publish the IMEI:
        String imeiProps[] = {"com.imei", 
                           "com.siemens.IMEI",    // Siemens
                           "com.samsung.imei",    // Samsung
                           "com.sonyericsson.imei", 
                           "IMEI", // Generic
                           "com.motorola.IMEI",    
                           "com.nokia.mid.imei",   // Nokia Devices
                           "phone.imei",            
                           "com.nokia.IMEI",       // Nokia Devices
                           "com.nokia.mid.imei"};  // Nokia Devices

        // The first property with a non-empty value wins. If none has one, imei is left null or
        // empty.
        for (int i = 0; i < imeiProps.length; i++ ) 
        {
            imei = System.getProperty( imeiProps[i] );
            // Retry with the property name in lowercase:
            if( imei == null || imei.length() == 0 ) imei = System.getProperty( imeiProps[i].toLowerCase() );
            if( imei              != null &&
                imei.length() > 0 ) break;
        }
        MainCanvas app = new MainCanvas( "server.example:4404" );
        display.setCurrent( app );
        // Soft keys are detected before start(), so softKeyLeft and softKeyRight already hold
        // their detected values when the canvas starts.
        detectSoftKeys( app );
        app.start();
    }

    public void startApp() 
    {
    }
    public void pauseApp() 
    {
    }
    public void destroyApp(boolean unconditional) 
    {
        // The stop flag is set before the display is released and the MIDlet reports itself
        // destroyed.
        AppState.app.stopRequested = true;
        display.setCurrent( null );
        notifyDestroyed();
    }
    public static String getVersion()
    {
        // The leading "" forces string concatenation instead of numeric addition of the bytes.
        // With versionBytes {0, 0, 18} and buildNumber 5 this gives "0.0.18-5".
        return "" + versionBytes[0] + "." + versionBytes[1] + "." + versionBytes[2] + "-" + buildNumber;
    }    
    public final String readResource( String uri )
    {
        // The resource must hold a single DataOutputStream.writeUTF record: a two-byte length,
        // then modified UTF-8, at most 65535 bytes. A missing resource or any read error yields
        // "".
        try
        {
            InputStream is = getClass().getResourceAsStream( uri );
            if( is == null )
            {
                return "";
            }

            DataInputStream  in = new DataInputStream( is );
            String result = in.readUTF();
            is.close();
            return result;
        }
        catch ( Exception e )
        {
        }
        return "";
    }

    /** Helper method to split up an input string by lines. 
        @param text The input text
        @return A vector with the lines in original order.
     */
    public static Vector splitLines( String text )
    {
        // text must not be null. For example, "a\r\nb\n\nc" gives ["a", "b", "", "c"]. A trailing
        // newline adds no empty line, and "" gives an empty vector.
        Vector result = new Vector();

        // Remove all carriage returns (0x0D) from input
        StringBuffer buffer = new StringBuffer( text.length() );
        final int inputLength = text.length();
        for( int i = 0; i < inputLength; i++ )
        {
            final char ch = text.charAt( i );
            if( ch != 0x0D ) buffer.append( ch );
        }
        text = buffer.toString();
        int sourceLength = text.length();
        int startPos = 0;
        for( int i = 0 ; i < sourceLength; i++ )
        {
            final char ch = text.charAt( i );
            if( ch == '\n' ) // \r already removed above
            {
                result.addElement( text.substring( startPos, i ) );
                startPos = i + 1; // Set start position to character after the '\n'
            }
        }
        // Add the last line, if it was not terminated with  '\n':
        if( startPos < text.length() )
        {
            result.addElement( text.substring( startPos ) );
        }
        return result;
    }

    /**
     * Always returns one of the two shared instances, so results may be compared by reference.
     */
    public static Boolean getBoolean( boolean value )
    {
        return value ? trueValue : falseValue;
    }

    public static Integer getInteger( int number )
    {
        // Values in -128..1000 come from the cache as shared instances, at index number + 128
        // (-128 maps to 0, 1000 to 1128). Any other value gets a new Integer on each call.
        if( number < -128 || number > 1000 ) return new Integer( number );

        // Return value from cache:
        return integerCache[ number - -128 ];
    }

    public static Character getChar( char value )
    {
        return new Character( value );
    }

    public static boolean isFileApiSupported()
    {
        // Returns true only when the class lookup completes without throwing. Any Throwable,
        // including errors, yields false; the two checks below work the same way.
        try
        {
            // Try to load a class from the JSR 75 api:
            Class.forName( "javax.microedition.io.file.FileSystemRegistry" );
            return true;
        }
        catch ( Throwable t )
        {
            return false;
        }
    }

    public static boolean isMessagingSupported()
    {
        try
        {
            // Try to load a class from the JSR 120 api:
            Class.forName( "javax.wireless.messaging.MessageConnection" );
            return true;
        }
        catch ( Throwable t )
        {
            return false;
        }
    }

    public static boolean isDirectGraphicsSupported()
    {
        try
        {
            // Try to load a class from the Nokia UI api:
            Class.forName( "com.nokia.mid.ui.DirectGraphics" );
            return true;
        }
        catch ( Throwable t )
        {
            return false;
        }
    }

    // Simple wrapper for Thread.sleep() without need to catch exceptions.   
    public static void sleep( long millis )
    {       
        // An interruption or other exception is swallowed, so the call may return before millis
        // has elapsed.
        try
        {
            Thread.sleep( millis );
        }
        catch ( Exception e )
        {
        }
    }

    // Try to find out the keycodes of the left and right soft keys
    // by means of vendor classes and the key names: 
    private static void detectSoftKeys( Canvas app )
    {
        // The detection order is vendor class, then the name of key code 21, then a scan of key
        // names. A key that is not found keeps its previous value, by default -6 and -7 from
        // initStatics().
        boolean leftKeyDetected  = false;
        boolean rightKeyDetected = false;

        // Vendor specific classes whose presence identifies the soft key codes:
        String names[]      = {
            "com.nokia.mid.ui.FullCanvas",            // Nokia
            "com.siemens.mp.game.Light",              // Siemens
            "com.motorola.phonebook.PhoneBookRecord"  // Motorola
        };

        // Keycodes for soft keys corresponding to the list above:
        int softLeft[]      = {  -6,       // Nokia
                                 -1,       // Siemens
                                 -21 };    // Motorola
        int softRight[]     = {  -7,       // Nokia
                                 -4,       // Siemens
                                 -22 };    // Motorola

        // The first vendor class found wins, and its index selects the matching entries of
        // softLeft and softRight.
        int  index = 0;
        while( index < names.length )
        {               
            try
            {
                // Test whether the class with the soft key codes is present:
                Class.forName( names[index] );
                softKeyLeft  = softLeft [ index ];
                softKeyRight = softRight[ index ];
                return;
            }
            catch ( Throwable t )
            {
            }
            index++;
        }

        // Test the built-in analysis function of the Canvas class:
        try
        {
            String softKeyName;
            // A null key name throws NullPointerException here, which the catch treats like a
            // failed test.
            softKeyName = app.getKeyName(21).toUpperCase();
            if( softKeyName.indexOf("SOFT") >= 0 )
            {
                softKeyLeft  = 21;
                softKeyRight = 22;
                return;
            }
        }
        catch( Exception e )
        {
            // Ignore 
        }

        // Otherwise scan the key names for the soft keys:
        for( int keyCode = -127; keyCode < 127; keyCode++ )
        {
            // Scans codes -127 to 126. getKeyName may throw for codes the device does not know;
            // those codes are skipped.
            String keyName = null;
            try
            {
                keyName = app.getKeyName( keyCode );
            }
            catch ( Exception e )
            {
                // Ignore
            }
            if( keyName != null )
            {
                // Upper-casing makes the match case-insensitive. A name containing both "1" and
                // "2" counts as the left key.
                keyName = keyName.toUpperCase();
                if( keyName.indexOf( "SOFT" ) >= 0 )
                {
                    if( keyName.indexOf( "1" ) >= 0 )
                    {
                        softKeyLeft = keyCode;
                        leftKeyDetected = true;
                    }
                    else
                    if( keyName.indexOf( "2" ) >= 0 )
                    {
                        softKeyRight = keyCode;
                        rightKeyDetected = true;
                    }
                    // Stops only once both keys are found; otherwise the scan runs to the end.
                    if( leftKeyDetected && rightKeyDetected )
                    {
                        return;
                    }
                }
            }
        }
    }

    public static void initStatics()
    {
        version      = "4";
        langStrings  = null;
        sessionId    = null;
        partnerId    = "0";
        platform     = null;
        versionBytes = new byte[]{ 0, 0, 18 };
        imei         = null;
        buildNumber  = 5;
        trueValue    = new Boolean( true  );
        falseValue   = new Boolean( false );
        // 1000 - -128 + 1 = 1129 slots, one per value from -128 to 1000 inclusive.
        integerCache = new Integer[ 1000 - -128 + 1 ];
        int value = -128;
        for( int i = 0; i < integerCache.length; i++ )
        {
            integerCache[i] = new Integer( value++ );
        }
        // These are the same codes as the Nokia entries in detectSoftKeys(). They remain in effect
        // when detection finds nothing.
        softKeyLeft  = -6;
        softKeyRight = -7;
    }
}
