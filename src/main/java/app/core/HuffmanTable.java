package app.core;

import java.io.IOException;

/** A canonical Huffman code, built from the code length of each symbol (0 for an unused one). */
public final class HuffmanTable {

    private final int[] counts = new int[16];
    private final int[] symbols;

    public HuffmanTable(final byte[] lengths) {
        this.symbols = new int[lengths.length];
        final int[] offsets = new int[16];
        for (int i = 0; i < lengths.length; ++i) {
            ++this.counts[lengths[i]];
        }
        this.counts[0] = 0;
        for (int len = 1; len < 15; ++len) {
            offsets[len + 1] = offsets[len] + this.counts[len];
        }
        for (int i = 0; i < lengths.length; ++i) {
            if (lengths[i] != 0) {
                this.symbols[offsets[lengths[i]]++] = i;
            }
        }
    }

    /** Returns the next symbol, or a negative number while more input is needed. */
    public final int decode(final BitReader reader) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; ++len) {
            final int bits = reader.peekBits(len);
            if (bits < 0) {
                return -1;
            }
            code |= (bits >>> (len - 1)) & 1;
            final int count = this.counts[len];
            if (code - count < first) {
                reader.skipBits(len);
                return this.symbols[index + code - first];
            }
            index += count;
            first = (first + count) << 1;
            code <<= 1;
        }
        throw new IOException("bad code");
    }
}
