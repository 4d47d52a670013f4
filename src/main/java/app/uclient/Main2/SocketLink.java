/*
 * Wraps one socket connection in typed read and write methods. Writes go through a
 * DataOutputStream into an in-memory buffer, and reads come through a DataInputStream layered over
 * a FrameInputStream on the socket input. Buffered bytes reach the socket only through
 * flush(true). flush(false) instead starts a background run() that waits for calls to stop and
 * then calls AppState.app.flushSocket(). lock guards deadline and scheduled, which flush(false)
 * and the delay thread share. Several methods rethrow checked exceptions unchecked, so their
 * callers need not declare IOException.
 */
package app.uclient.Main2;

import app.core.AppState;
import app.ui.FrameInputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketLink implements Runnable {
	private SocketConnection socket;
	private InputStream input;
	private OutputStream output;
	private FrameInputStream reader;
	/**
	 * Holds written bytes, starting at 8 KB capacity, until flush(true) drains it.
	 */
	private ByteArrayOutputStream pending;
	private DataInputStream dataIn;
	private DataOutputStream dataOut;
	private String host;
    private final Object lock = new Object();
    private long deadline = 0L;
    private boolean scheduled;

	public SocketLink(String host) {
		this.host = host;
		try {
			// Any open failure propagates from the constructor before the stream wrappers exist.
			// Writing "throw rethrow(t)" only satisfies the compiler, because rethrow never
			// returns normally.
			socket = (SocketConnection) Connector.open("socket://"
					+ host, Connector.READ_WRITE, false);
			input = socket.openInputStream();
			output = socket.openOutputStream();
		} catch (Throwable t) {
			throw rethrow(t);
		}
		reader = new FrameInputStream(input);
		dataIn = new DataInputStream(reader);
		pending = new ByteArrayOutputStream(8 * 1024);
		dataOut = new DataOutputStream(pending);
	}

    public final void close() {
        try {
            if (input != null) {
                input.close();
                input = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sleeps until the deadline stops moving. For example, flush(false) at t=0 and t=300 leads to
     * AppState.app.flushSocket() near t=800.
     */
    public final void run() {
		while (true) {
			long target;
			long now;
			synchronized (lock) {
				target = deadline;
				now = System.currentTimeMillis();
				// The loop exits only when the deadline is not later than now. Clearing scheduled
				// inside the lock means any later flush(false) starts a fresh thread.
				if (target <= now) {
					scheduled = false;
					break;
				}
			}
			// A flush(false) during this sleep moves the deadline, so the loop sleeps again for
			// the remainder.
			UMidlet.sleep(target - now);
		}
		AppState.app.flushSocket();
	}

	/**
	 * Only true writes pending bytes now, on the caller's thread. false writes nothing itself and
	 * only schedules AppState.app.flushSocket() after 500 ms without further calls.
	 */
	public final void flush(boolean immediate) {
		if (immediate) {
			try {
				// Nothing is written when the buffer is empty.
				if (pending.size() != 0) {
					byte[] payload = pending.toByteArray();
					pending.reset();
					output.write(payload);
					output.flush();
				}
			} catch (Throwable t) {
				throw rethrow(t);
			}
			return;
		}
        synchronized (lock) {
			// Each call moves the deadline to 500 ms past now. A thread starts only when none is
			// already scheduled.
			deadline = System.currentTimeMillis() + 500;
			if (!scheduled) {
				scheduled = true;
				new Thread(this).start();
			}
		}
	}

	public final void writeByte(int value) {
		try {
			dataOut.writeByte(value);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public final void writeShort(int value) {
		try {
			dataOut.writeShort(value);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public final void writeInt(int value) {
		try {
			dataOut.writeInt(value);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public final void writeUTF(String value) {
		try {
			dataOut.writeUTF(value);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public final void writeLong(long value) throws IOException {
		dataOut.writeLong(value);
	}

	public final void writeBytes(byte[] bytes) throws IOException {
		dataOut.write(bytes);
	}

	public final void writeBytesRange(byte[] bytes, int offset, int length)
            throws IOException {
		dataOut.write(bytes, offset, length);
	}

	/**
	 * Returns 0 to 255 per InputStream.read, or -1 at end of stream.
	 */
	public final int readUnsignedByte() throws IOException {
		return dataIn.read();
	}

	public final byte readByte() {
		try {
			return dataIn.readByte();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public final short readShort() throws IOException {
		return dataIn.readShort();
	}

	public final int readInt() throws IOException {
		return dataIn.readInt();
	}

	public final long readLong() throws IOException {
		return dataIn.readLong();
	}

	public final String readUTF() {
		try {
			return dataIn.readUTF();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public final void readFullyRange(byte[] bytes, int offset, int length)
            throws IOException {
		dataIn.readFully(bytes, offset, length);
	}

	public final void readFully(byte[] bytes) throws IOException {
		dataIn.readFully(bytes);
	}

	public final void resetReader() {
		reader.skipPending();
	}

	public final void setReaderMode(boolean mode) throws IOException {
		reader.setReadMode(mode);
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
