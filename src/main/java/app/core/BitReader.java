package app.core;

import java.io.IOException;
import java.io.InputStream;

/** Reads a stream bit by bit, lowest bit of each byte first, as DEFLATE packs it. */
public final class BitReader {

    private final InputStream in;
    private int bits;
    private int count;

    public BitReader(final InputStream in) {
        this.in = in;
    }

    /** Returns the next n bits without using them up; negative while more input is needed. */
    public final int peekBits(final int n) throws IOException {
        while (this.count < n) {
            final int b = this.in.read();
            if (b < 0) {
                return -1;
            }
            this.bits |= b << this.count;
            this.count += 8;
        }
        return this.bits & ((1 << n) - 1);
    }

    public final void skipBits(final int n) {
        this.bits >>>= n;
        this.count -= n;
    }

    public final void alignToByte() {
        this.skipBits(this.count & 7);
    }
}
