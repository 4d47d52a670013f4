package app.uclient.Main;

import app.core.AppState;
import app.core.Layout;
import app.core.ObjectCache;
import app.ui.CommandBar;
import app.ui.Context;
import app.ui.Form;
import app.ui.Label;
import app.ui.Owner;
import app.ui.Parser;
import app.ui.Popup;
import app.ui.SoftButton;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The client's screen and its connection. The connection thread sends hello, then turns the
 * server's frames into pages, sounds and SMS orders; a second thread moves and expires the popups
 * and closes the connection once stopRequested is set.
 */
public class MainCanvas extends Canvas implements Runnable
{
    public               boolean                  stopRequested;
    public               Form                     page;         /** The page the dialogs return to **/
    private              Form                     form;
    private final        String                   address;
    private              SocketClient             client;
    private final        SoundPlayer              player  = new SoundPlayer();
    private final        ByteArrayOutputStream    message = new ByteArrayOutputStream();
    private final        DataOutputStream         out     = new DataOutputStream( message );

    public MainCanvas( String address )
    {
        this.address = address;
        AppState.app = this;
        setFullScreenMode( true );
    }

    public final void start()
    {
        new Thread( this ).start();
        new Thread( new Runnable()
        {
            public void run()
            {
                while( !stopRequested )
                {
                    if( Popup.expireStale() )
                    {
                        repaint();
                    }
                    UMidlet.sleep( 30 );
                }
                if( client != null )
                {
                    client.close();
                }
            }
        } ).start();
    }

    /**
     * Frames from the server: 1 a page (its script compressed), 2 a sound (name, MIME type,
     * bytes), 3 an SMS order (number, text, tag, extra).
     */
    public final void run()
    {
        try
        {
            client = new SocketClient( address );
            send( 1, new Object[] { UMidlet.sessionId, UMidlet.getVersion(), UMidlet.partnerId, UMidlet.platform, UMidlet.imei,
                                    UMidlet.getBoolean( UMidlet.isFileApiSupported() ),
                                    UMidlet.getBoolean( UMidlet.isMessagingSupported() ),
                                    UMidlet.getBoolean( UMidlet.isDirectGraphicsSupported() ) }, true );
            while( !stopRequested )
            {
                int kind = client.readByte();
                if( kind == 1 )
                {
                    client.setReadMode( true );
                    showPage( client.readUTF() );
                }
                else if( kind == 2 )
                {
                    String name = client.readUTF();
                    String type = client.readUTF();
                    byte[] data = new byte[ client.readInt() ];
                    client.readFully( data, 0, data.length );
                    sound( name ).value = new Object[] { type, data };
                    player.play( type, data );
                }
                else if( kind == 3 )
                {
                    sendSms( new SmsSender( client.readUTF(), client.readUTF(), client.readUTF(), client.readUTF() ) );
                }
                client.skipPending();
            }
        }
        catch( Throwable t )
        {
            if( !stopRequested )
            {
                showMessage( "Connection: " + t, 0, null, null );
            }
        }
    }

    private void showPage( String script )
    {
        ObjectCache.evictStale();
        Form next = new Form( Layout.defaultInstance );
        Context context = new Context( next );
        next.setContext( context );
        if( page != null )
        {
            page.getContext().halt();
        }
        // Shown first, so that a dialog that the script opens stays on top.
        show( next );
        try
        {
            context.run( new Parser().parse( script ) );
        }
        catch( Throwable t )
        {
            showMessage( "Script: " + t, 5, null, null );
        }
        page = next;
    }

    private void sendSms( final SmsSender sms )
    {
        new Thread( new Runnable()
        {
            public void run()
            {
                boolean sent = sms.send();
                send( 4, new Object[] { sms.tag, sms.extra, UMidlet.getBoolean( sent ), sms.getLog() }, false );
            }
        } ).start();
    }

    /**
     * Messages to the server, each a frame: 1 hello, 2 a widget event, 3 a sound request, 4 an
     * SMS result.
     */
    private synchronized void send( int kind, Object[] parts, boolean now )
    {
        try
        {
            out.writeByte( kind );
            for( int i = 0; i < parts.length; i++ )
            {
                if( parts[i] instanceof Integer )
                {
                    out.writeInt( ( (Integer) parts[i] ).intValue() );
                }
                else if( parts[i] instanceof Boolean )
                {
                    out.writeBoolean( ( (Boolean) parts[i] ).booleanValue() );
                }
                else
                {
                    out.writeUTF( String.valueOf( parts[i] ) );
                }
            }
            byte[] frame = message.toByteArray();
            message.reset();
            client.writeInt( frame.length );
            client.writeBytes( frame, 0, frame.length );
            client.flush( now );
        }
        catch( IOException e )
        {
        }
    }

    public final synchronized void flushSocket()
    {
        client.flush( true );
    }

    public final void sendEvent( int id, String text )
    {
        send( 2, new Object[] { UMidlet.getInteger( id ), text }, false );
    }

    /**
     * Plays a sound that the cache holds, or asks the server for it.
     */
    public final void request( String name )
    {
        ObjectCache sound = sound( name );
        sound.resetAge();
        if( sound.hasValue() )
        {
            Object[] kept = (Object[]) sound.value;
            player.play( (String) kept[0], (byte[]) kept[1] );
        }
        else
        {
            send( 3, new Object[] { name }, false );
        }
    }

    /** The cache entry of a sound, by its name. **/
    private static ObjectCache sound( String name )
    {
        return ObjectCache.getOrCreate( UMidlet.getInteger( name.hashCode() ) );
    }

    public final void show( Form next )
    {
        form = next;
        repaint();
    }

    public final Form createDialog( String text, int kind, SoftButton[] buttons, Layout style )
    {
        Form dialog = new Form( style == null ? Layout.defaultInstance : style );
        dialog.add( Label.create( null, dialog.getStyle(), text, 0, AppState.defaultMode ) );
        for( int i = 0; i < buttons.length; i++ )
        {
            dialog.add( buttons[i] );
        }
        dialog.softButtons = buttons;
        return dialog;
    }

    /**
     * Shows text as a popup for the given seconds, or until replaced for 0.
     */
    public final void showMessage( String text, int seconds, SoftButton[] buttons, Layout style )
    {
        Popup.register( new Popup( "message", style == null ? Layout.defaultInstance : style, 0, (byte) 50, (byte) 50, seconds, false, text ) );
    }

    public final int getScreenWidth()
    {
        return getWidth();
    }

    public final int getScreenHeight()
    {
        return getHeight();
    }

    /** Popups of group 0 show on every screen; the client has no other group. **/
    public final int getActiveGroup()
    {
        return 0;
    }

    protected void paint( Graphics g )
    {
        int height = getHeight() - CommandBar.getHeight();
        g.setColor( Layout.defaultInstance.color( 0 ) );
        g.fillRect( 0, 0, getWidth(), getHeight() );
        if( form != null )
        {
            Owner owner = Owner.obtain( 0, 0, getWidth(), height );
            owner.applyClip( g );
            form.paint( g, 0, 0, (byte) 0, owner );
            Owner.recycle( owner );
        }
        Popup.paintAll( g );
        CommandBar.paint( g, form, getWidth(), getHeight() );
    }

    protected void keyPressed( int keyCode )
    {
        if( form == null )
        {
            return;
        }
        if( keyCode == UMidlet.softKeyLeft || keyCode == UMidlet.softKeyRight )
        {
            form.pressSoftKey( keyCode == UMidlet.softKeyLeft ? 0 : 1 );
        }
        else
        {
            form.handleKey( getGameAction( keyCode ) );
        }
        repaint();
    }
}
