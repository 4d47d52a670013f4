/*
 * Wraps one socket connection in typed read and write calls. Reads come from the socket input
 * through a FrameInputStream and a DataInputStream, while writes collect in an in-memory buffer.
 * The constructor opens the connection at once. The constructor, flush, readByte, readUTF and most
 * write methods rethrow failures unchecked through sneakyThrow, while the other reads and writes
 * declare IOException. Deferred flushing shares deadline and scheduled, under lock, between
 * callers of flush(false) and the background thread that runs run().
 */
package app.uclient.Main;

import app.ui.FrameInputStream;
import app.core.AppState;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * All writes go into outBuffer and reach the socket only through flush(true). flush(false) instead
 * schedules AppState.app.flushSocket() about 500 ms after the most recent such call.
 */
public final class  SocketClient implements Runnable
{
    private             OutputStream             output;
    private             SocketConnection         socket;       /** Our connection to the server **/
    private             InputStream              input;
    private             FrameInputStream         frameReader;
    /**
     * Starts at 8192 bytes and grows as more is written.
     */
    private             ByteArrayOutputStream    outBuffer;
    private             DataInputStream          dataIn;
    private             DataOutputStream         dataOut;
    private             String                   address;
    /**
     * True while a flush thread is waiting for its deadline. It is guarded by lock, so
     * flush(false) starts at most one waiting thread at a time.
     */
    private             boolean                  scheduled;
    private             final Object             lock    = new Object();
    /**
     * Time in milliseconds when the waiting flush thread stops sleeping. Each flush(false) call
     * sets it to the current time plus 500, under lock.
     */
    private             long                     deadline = 0;
    /**
     * Makes connection
     * @param address the address to connect to
     */
    public SocketClient( String address )
    {
        this.address = address;

        // Passing false as the third argument to Connector.open asks for no timeout exceptions on
        // this connection.
        try
        {
            // Open the connection
            socket = ( SocketConnection ) Connector.open( "socket://" + address, Connector.READ_WRITE, false );
            
            // Get the streams      
            input        = socket.openInputStream();
            output       = socket.openOutputStream();

            // Wrap in data streams      
            frameReader  = new FrameInputStream( input );
            // Reads pass through frameReader, so its read mode and skipPending() affect what the
            // data read methods below return.
            dataIn       = new DataInputStream( frameReader );

            outBuffer    = new ByteArrayOutputStream( 8192 );
            dataOut      = new DataOutputStream( outBuffer );
        }
        catch ( Throwable t )
        {
            // Any failure while connecting escapes the constructor unchecked, so the caller
            // receives no instance.
            throw sneakyThrow( t );
        }
    }

    /**
     * Close down the socket
     */
    public final void close()
    {
        // Closes input, then output, then the socket, and sets each to null. Bytes still in
        // outBuffer are not written, and exceptions are discarded.
        try
        {
            if( input != null ) 
            {
                input.close();
                input = null;
            }
            if( output != null ) 
            {
                output.close();
                output = null;
            }
            if( socket != null ) 
            {
                socket.close();
                socket = null;
            }
        }
        catch ( Exception e )
        {
        }
    }

    /**
     * Re-reads the shared deadline after each sleep, because later flush(false) calls may have
     * moved it. For example, with calls at t=0 and t=300, the thread wakes at 500, sees deadline
     * 800, and sleeps 300 ms more.
     */
    public final void run()
    {
        while( true )
        {
            long flushTime;
            long now;
            synchronized( lock )
            {                   
                flushTime = deadline;
                now = System.currentTimeMillis();
                if( flushTime <= now )
                {
                    // Cleared inside the lock before the loop exits, so a flush(false) arriving
                    // after this point starts a new thread instead of relying on this one.
                    scheduled = false;
                    break;
                }
            }
            UMidlet.sleep( flushTime - now );
        }
        // The deadline has passed: flush the pending output
        AppState.app.flushSocket();
    }

    /**
     * With immediately true, an empty buffer writes nothing. Otherwise the bytes are copied out
     * and the buffer is reset before the socket write, and any write failure is rethrown
     * unchecked.
     */
    public final void flush( boolean immediately )
    {       
        try
        {
            if( immediately )
            {
                if ( outBuffer.size() != 0 )
                {
                    byte[] buffer = outBuffer.toByteArray();
                    outBuffer.reset();                    
                    output.write( buffer );
                    output.flush();
                }
            }
            else
            {
                synchronized( lock )
                {
                    // Each call pushes the deadline later, so calls that keep arriving less than
                    // 500 ms apart keep postponing the flush.
                    this.deadline = System.currentTimeMillis() + 500;

                    // Start a flush thread unless one is already waiting
                    if( !scheduled )
                    {
                        scheduled = true;
                        new Thread( this ).start();
                    }
                }
            }
        }
        catch ( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }
    /**
     * Like writeShort, writeInt and writeUTF, this rethrows failures unchecked, whereas writeLong
     * and both writeBytes methods declare IOException.
     */
    public final void writeByte( int v ) 
    {
        try
        {
            dataOut.writeByte( v );
        } 
        catch ( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }
    public final void writeShort( int v ) 
    {
        try
        {
            dataOut.writeShort( v );
        } 
        catch ( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }
    public final void writeInt( int v ) 
    {
        try
        {
            dataOut.writeInt( v );
        } 
        catch ( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }

    /**
     * DataOutputStream writes a two-byte length followed by modified UTF-8 bytes. It throws
     * UTFDataFormatException when the encoding exceeds 65535 bytes, and that exception arrives
     * here unchecked.
     */
    public final void writeUTF( String v )
    {
        try
        {
            dataOut.writeUTF( v );
        } 
        catch ( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }       
    
    public final void writeLong( long v ) 
                throws java.io.IOException
    {
        dataOut.writeLong( v );
    } 
    
    public final void writeBytes( byte[] b )
                throws java.io.IOException
    {
        dataOut.write( b );              
    } 
    
    public final void writeBytes( byte[] b, int off, int len )
                throws java.io.IOException
    {   
        dataOut.write( b, off, len );              
    } 
    
    /**
     * Uses read(), so it returns 0 to 255 for a byte and -1 at end of stream, rather than throwing
     * EOFException the way DataInputStream.readUnsignedByte does.
     */
    public final int readUnsignedByte()
                throws java.io.IOException
    {
        return dataIn.read();
    }
    /**
     * An EOFException at end of stream reaches the caller unchecked.
     */
    public final byte readByte()
    {
        try
        {
            return dataIn.readByte();
        }
        catch ( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }
    public final short readShort()
                throws java.io.IOException
    {               
        return dataIn.readShort();
    }
    public final int readInt()
                throws java.io.IOException
    {               
        return dataIn.readInt();
    }
    public final long  readLong()
                throws java.io.IOException
    {               
        return dataIn.readLong();
    }
    public final String readUTF()
    {
        try
        {
            return dataIn.readUTF();
        }
        catch ( Throwable t )
        {
            throw sneakyThrow( t );
        }
    }
    
    /**
     * Blocks until len bytes arrive, and throws EOFException if the stream ends first.
     */
    public final void readFully( byte[] buffer, int offset, int len )
        throws java.io.IOException
    {
        dataIn.readFully( buffer, offset, len );       
    }
    public final void readFully( byte[] buffer )
        throws java.io.IOException
    {
        dataIn.readFully( buffer );      
    }
    public final void skipPending()
    {
        frameReader.skipPending();        
    }
    public final void setReadMode(boolean stream)
    		throws java.io.IOException
    {
        frameReader.setReadMode( stream );
    }

    // Rethrows any throwable, including checked exceptions, without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // The cast to T is unchecked and erased at run time, so the original throwable propagates
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(t)",
        // so the compiler treats the calling path as ending there.
        throw ( T ) thrown;
    }
}
