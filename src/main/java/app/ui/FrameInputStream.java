/*
 * Splits the input into frames, each a four-byte length and that many bytes, and can inflate a
 * frame's payload. read takes a header whenever no frame is open, then hands out bytes raw through
 * readRaw or decoded through inflate. inflate pulls its bits through the inner raw stream, so
 * decoding stops at the frame's end, and keeps its window and block state between calls so that
 * each read returns one byte.
 */
package app.ui;

import app.core.BitReader;
import app.core.HuffmanTable;
import app.core.Inflater;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the server's frames one at a time: an int length, then that many bytes. The end of a
 * frame reads as the end of the stream until skipPending moves on to the next frame. In read
 * mode true the rest of the frame is DEFLATE data (stored, fixed and dynamic blocks), read
 * decoded.
 */
public final class FrameInputStream extends InputStream
{
    public FrameInputStream(InputStream in)
    {
        this.in = in;
    }

    public final int read() throws IOException
    {
        // -1 means no frame is open; the header is big-endian, e.g. bytes 00 00 01 02 give a
        // length of 258.
        if (remaining < 0)
        {
            int length = 0;
            for (int i = 0; i < 4; i++)
            {
                int b = in.read();
                if (b < 0)
                    return -1;
                length = length << 8 | b;
            }
            remaining = length;
        }
        return compressed ? inflate() : readRaw();
    }

    private int readRaw() throws IOException
    {
        // At a count of 0 the frame reads as ended without touching the next one; input that ends
        // first is an EOFException.
        if (remaining <= 0)
            return -1;
        int b = in.read();
        if (b < 0)
            throw new EOFException();
        remaining--;
        return b;
    }

    /**
     * Drops the rest of the current frame; the next read starts the next frame, as it is.
     */
    public final void skipPending()
    {
        try
        {
            // Stops early if the input ends; a read error is ignored, and the stream waits for a
            // header either way.
            while (remaining > 0 && in.read() >= 0)
                remaining--;
        }
        catch (IOException e)
        {
        }
        remaining = -1;
        compressed = false;
    }

    public final void setReadMode(boolean stream) throws IOException
    {
        compressed = stream;
        reader = new BitReader(raw);
        lastBlock = false;
        huffman = false;
        storedLeft = 0;
        copyLength = 0;
    }

    private int inflate() throws IOException
    {
        while (true)
        {
            // A back-reference copies one byte per call; the mask wraps the distance through the
            // ring, e.g. position 5 and distance 10 read slot 32763.
            if (copyLength > 0)
            {
                copyLength--;
                return put(window[(position - distance) & 0x7FFF]);
            }
            if (storedLeft > 0)
            {
                storedLeft--;
                // Stored bytes also go through put so later back-references can reach them.
                return put((byte) bits(8));
            }
            if (huffman)
            {
                int symbol = literals.decode(reader);
                if (symbol < 0)
                    throw new EOFException();
                if (symbol < 256)
                    return put((byte) symbol);
                if (symbol == 256)
                {
                    huffman = false;
                    continue;
                }
                // Symbols 257 and up index the length tables from 0, e.g. 266 gives base 13 plus
                // one extra bit.
                copyLength = LENGTH_BASE[symbol - 257] + bits(LENGTH_EXTRA[symbol - 257]);
                symbol = distances.decode(reader);
                if (symbol < 0)
                    throw new EOFException();
                distance = DISTANCE_BASE[symbol] + bits(DISTANCE_EXTRA[symbol]);
                continue;
            }
            if (lastBlock)
                return -1;
            lastBlock = bits(1) == 1;
            int type = bits(2);
            if (type == 0)
            {
                // A stored block starts at a byte boundary with its byte count; the next 16 bits,
                // the count's complement, are read and dropped.
                reader.alignToByte();
                storedLeft = bits(16);
                bits(16);
            }
            else if (type == 1)
            {
                literals = FIXED_LITERALS;
                distances = FIXED_DISTANCES;
                huffman = true;
            }
            else if (type == 2)
            {
                Inflater header = new Inflater();
                if (!header.readBlock(reader))
                    throw new EOFException();
                literals = header.getLiterals();
                distances = header.getDistances();
                huffman = true;
            }
            else
            {
                throw new IOException("bad block type");
            }
        }
    }

    private int put(byte b)
    {
        window[position++ & 0x7FFF] = b;
        // Masking keeps bytes 128 to 255 positive, so no data byte reads as -1.
        return b & 0xFF;
    }

    private int bits(int n) throws IOException
    {
        int value = reader.peekBits(n);
        if (value < 0)
            throw new EOFException();
        reader.skipBits(n);
        return value;
    }

    private final InputStream in;
    private final InputStream raw = new InputStream()
    {
        // Going through readRaw keeps the bit reads of inflate inside the current frame's count.
        public int read() throws IOException
        {
            return readRaw();
        }
    };
    private int remaining = -1;
    private boolean compressed;
    private BitReader reader;
    private boolean lastBlock;
    private boolean huffman;
    private int storedLeft;
    private int copyLength;
    private int distance;
    private HuffmanTable literals;
    private HuffmanTable distances;
    private final byte[] window = new byte[32768];
    private int position;

    private static final int[] LENGTH_BASE = new int[29];
    private static final int[] LENGTH_EXTRA = new int[29];
    private static final int[] DISTANCE_BASE = new int[30];
    private static final int[] DISTANCE_EXTRA = new int[30];
    private static final HuffmanTable FIXED_LITERALS;
    private static final HuffmanTable FIXED_DISTANCES;

    static
    {
        // Lengths 3 to 258 and distances 1 to 32768: each base follows the last one's range.
        int base = 3;
        for (int i = 0; i < 28; i++)
        {
            // Length codes 0 to 7 add no bits (3 to 10), then each group of four adds one more:
            // code 8 is 11 with one bit.
            LENGTH_EXTRA[i] = i < 8 ? 0 : (i >> 2) - 1;
            LENGTH_BASE[i] = base;
            base += 1 << LENGTH_EXTRA[i];
        }
        LENGTH_BASE[28] = 258;
        base = 1;
        for (int i = 0; i < 30; i++)
        {
            // Distance codes 0 to 3 are 1 to 4, then each pair adds a bit: code 4 is 5, code 6 is
            // 9 with two bits.
            DISTANCE_EXTRA[i] = i < 4 ? 0 : (i >> 1) - 1;
            DISTANCE_BASE[i] = base;
            base += 1 << DISTANCE_EXTRA[i];
        }
        byte[] lengths = new byte[288];
        for (int i = 0; i < 288; i++)
            lengths[i] = (byte) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
        FIXED_LITERALS = new HuffmanTable(lengths);
        lengths = new byte[30];
        for (int i = 0; i < 30; i++)
            lengths[i] = 5;
        FIXED_DISTANCES = new HuffmanTable(lengths);
    }
}
