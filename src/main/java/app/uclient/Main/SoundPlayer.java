/*
 * Plays sound clips from byte arrays through one shared media player, stopping and deallocating
 * whatever is playing before each new clip. When play() gets data with the same contents as its
 * previous call, it rewinds and restarts the existing player. Otherwise it closes the old player
 * and creates a new one from the bytes and MIME type. Player exceptions are caught and ignored, so
 * a failed play call makes no sound and reports nothing.
 */
package app.uclient.Main;

import app.core.Static;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener 
{
    /**
     * Static and therefore shared by every instance, while lastData belongs to each instance. Two
     * instances compare against different previous clips but drive the same player.
     */
    public  static Player player;
    private byte[] lastData = null;

    static
    {
        Static.regClass( 14 );
        initStatics();
    }

    public SoundPlayer()
    {
    }

    public final void playerUpdate(  Player   source,
                                     String   event,
                                     Object   eventData )
    {
    }

    public final void play( String mimeType, byte[] data ) 
    {
        // The player can be reused if the same sound data is played again:
        boolean reusePlayer = lastData == data;
        // Equal contents count as the same clip. For example, two distinct arrays {1,2,3} reuse
        // the player, while {1,2,4} or an array of another length does not.
        if( !reusePlayer && lastData != null && data != null && lastData.length == data.length )
        {
            reusePlayer = true;
            for( int i = 0; i < data.length; i++ )
            {
                if( lastData[i] != data[i] )
                {
                    reusePlayer = false;
                    break;
                }
            }
        }

        try
        {
            if( player != null )
            {              
                if( player.getState() == Player.STARTED )
                {
                    player.stop();
                }
                // Deallocating releases prefetched resources and leaves the player REALIZED, so it
                // can still be rewound and started.
                if( player.getState() == Player.REALIZED || 
                    player.getState() == Player.PREFETCHED )
                {
                    player.deallocate();
                }
            }
        }
        catch( Exception e )
        {
            // not so bad
        }

        try
        {
            if( reusePlayer )
            {
                // If rewinding throws, reuse is abandoned and a fresh player is built below.
                player.setMediaTime( 0L );
            }
        }
        catch ( Exception e )
        {
            reusePlayer = false;
        }

        try
        {
            if( !reusePlayer && player != null )
            {
                if( player.getState() != Player.CLOSED ) player.close();
                player = null;
            }
        }
        catch ( Exception e )
        {
            player = null;
        }

        // If createPlayer throws, player stays null and nothing plays. If realize throws, the
        // created player is kept and start() below is still attempted.
        if( player == null )
        {
            try
            {
                player = Manager.createPlayer( new ByteArrayInputStream( data ), mimeType );
                player.realize();
            }
            catch ( Exception e )
            {
            }
        }

        try
        {
            if( player != null )
            {
                player.start(); 
            }
        }
        catch ( Exception e )
        {
        }
        // Recorded even when no player could be started.
        lastData = data;
    }

    public static void initStatics()
    {
        player = null;
    }
}
