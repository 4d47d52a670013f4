package app.uclient.Main;

import static org.junit.Assert.assertTrue;

import app.core.AppState;
import app.ui.Form;

import java.io.File;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import server.StandIn;

/**
 * Starts, once for all tests, the server stand-in on loopback with the pages of
 * src/test/resources/site, and the MIDlet in MicroEmulator without a window.
 */
public final class Phone
{
    private static boolean started;

    public static synchronized void start() throws Exception
    {
        if( !started )
        {
            started = true;
            StandIn.listen( new File( "src/test/resources/site" ), 4404 );
            Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "app.uclient.Main.UMidlet" } );
            waitFor( () -> AppState.app != null && AppState.app.page != null );
        }
    }

    public static void waitFor( BooleanSupplier condition ) throws InterruptedException
    {
        for( int i = 0; i < 300 && !condition.getAsBoolean(); i++ )
        {
            Thread.sleep( 50 );
        }
        assertTrue( condition.getAsBoolean() );
    }

    /** Sends a widget's event, as its button does, and returns the page that the server answers. **/
    public static Form load( int id ) throws Exception
    {
        start();
        Form before = AppState.app.page;
        AppState.app.sendEvent( id, "" );
        waitFor( () -> AppState.app.page != before );
        return AppState.app.page;
    }

    /** Presses the key of a game action, or a key code (the soft keys). **/
    public static void press( int key )
    {
        AppState.app.keyPressed( key > 0 ? AppState.app.getKeyCode( key ) : key );
    }

    /** The screen's pixels, as the canvas paints them, RGB without alpha. **/
    public static int[] screen()
    {
        Image image = Image.createImage( AppState.app.getWidth(), AppState.app.getHeight() );
        AppState.app.paint( image.getGraphics() );
        return pixels( image );
    }

    public static int[] paint( AppState widget )
    {
        Image image = Image.createImage( widget.getWidth(), widget.getHeight() );
        widget.paint( image.getGraphics(), 0, 0, (byte) 0, null );
        return pixels( image );
    }

    private static int[] pixels( Image image )
    {
        int[] rgb = new int[ image.getWidth() * image.getHeight() ];
        image.getRGB( rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight() );
        for( int i = 0; i < rgb.length; i++ )
        {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }
}
