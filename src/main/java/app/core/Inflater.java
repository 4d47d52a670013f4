/*
 * Decodes the header of a DEFLATE dynamic Huffman block: the three counts, the code-length code,
 * and then the run-length coded list of literal and distance code lengths. readBlock is a
 * resumable state machine: each step peeks bits, returns false if they are not yet available, and
 * consumes them only once their value is stored, so a later call continues exactly where the last
 * one stopped. After readBlock returns true, getLiterals and getDistances split the collected
 * lengths into two HuffmanTables.
 */
package app.core;

import java.io.IOException;

public final class Inflater {

    private HuffmanTable codeLengthDecoder;
    private byte[] codeLengths;
    private int literalCount;
    private int distanceCount;
    private int totalCount;
    private int codeLengthCount;
    /**
     * Steps 0-2 read the three counts, 3 reads the code-length lengths, 4 decodes length symbols,
     * 5 waits for a repeat code's extra bits.
     */
    private int state;
    /**
     * Length that code 16 repeats; forced to 0 for codes 17 and 18.
     */
    private byte lastLength;
    /**
     * Repeat symbol minus 16, so 0, 1 or 2, indexing copyBase and copyExtraBits.
     */
    private int copyCode;
    private int pos;
    /**
     * Holds literalCount + distanceCount code lengths, literals first.
     */
    private byte[] output;
    /**
     * Code 16 gives 3-6 copies (2 extra bits), 17 gives 3-10 (3 bits), 18 gives 11-138 (7 bits).
     */
    private static int[] copyBase;
    private static int[] copyExtraBits;
    private static int[] codeLengthOrder;

    static {
        Static.regClass(3);
        initStatics();
    }

    /**
     * Reads the dynamic block header and code lengths. Returns false when more input is
     * needed; the current state is kept so the call can be resumed later.
     */
    public final boolean readBlock(BitReader reader) throws IOException {
        while (true) {
            switch (this.state) {
                case 0: {
                    // The cases fall through on purpose so one call can run every step; 5 bits
                    // plus 257 gives 257 to 288 literal lengths, e.g. 29 gives 286.
                    this.literalCount = reader.peekBits(5);
                    if (this.literalCount < 0) {
                        return false;
                    }
                    this.literalCount += 257;
                    reader.skipBits(5);
                    this.state = 1;
                }
                case 1: {
                    this.distanceCount = reader.peekBits(5);
                    if (this.distanceCount < 0) {
                        return false;
                    }
                    // 1 to 32 distance lengths, so output never exceeds 320 entries.
                    ++this.distanceCount;
                    reader.skipBits(5);
                    this.totalCount = this.literalCount + this.distanceCount;
                    this.output = new byte[this.totalCount];
                    this.state = 2;
                }
                case 2: {
                    this.codeLengthCount = reader.peekBits(4);
                    if (this.codeLengthCount < 0) {
                        return false;
                    }
                    // 4 to 19 code-length lengths; entries never read stay 0 in the fresh 19-byte
                    // array.
                    this.codeLengthCount += 4;
                    reader.skipBits(4);
                    this.codeLengths = new byte[19];
                    this.pos = 0;
                    this.state = 3;
                }
                case 3: {
                    while (this.pos < this.codeLengthCount) {
                        int bits;
                        if ((bits = reader.peekBits(3)) < 0) {
                            return false;
                        }
                        reader.skipBits(3);
                        this.codeLengths[Inflater.codeLengthOrder[this.pos]] = (byte) bits;
                        ++this.pos;
                    }
                    // Only the built decoder is needed after this, so the raw lengths are dropped.
                    this.codeLengthDecoder = new HuffmanTable(this.codeLengths);
                    this.codeLengths = null;
                    this.pos = 0;
                    this.state = 4;
                }
                case 4: {
                    int symbol;
                    // Symbols 0-15 are plain lengths; a negative result (input ran out) fails this
                    // mask too and returns false below, and 16-18 are repeat codes.
                    while (((symbol = this.codeLengthDecoder.decode(reader)) & ~0xF) == 0x0) {
                        this.output[this.pos++] = (this.lastLength = (byte) symbol);
                        if (this.pos == this.totalCount) {
                            return true;
                        }
                    }
                    if (symbol < 0) {
                        return false;
                    }
                    if (symbol >= 17) {
                        this.lastLength = 0;
                    } else if (this.pos == 0) {
                        throw new IOException();
                    }
                    this.copyCode = symbol - 16;
                    this.state = 5;
                    // Leaving the switch goes to the repeat handling below with state 5, so if its
                    // extra bits are missing the symbol is not decoded again on resume.
                    break;
                }
                case 5:
                    break;
                default:
                    continue;
            }
            // repeat code: read its extra bits and copy the length
            final int extraBits = Inflater.copyExtraBits[this.copyCode];
            int bits;
            // Example: code 18 with extra bits of value 20 gives 20 + 11 = 31 zeros.
            if ((bits = reader.peekBits(extraBits)) < 0) {
                return false;
            }
            reader.skipBits(extraBits);
            int repeat = bits + Inflater.copyBase[this.copyCode];
            // A run may cross from literal into distance lengths because both share output, but
            // never past totalCount.
            if (this.pos + repeat > this.totalCount) {
                throw new IOException();
            }
            while (repeat-- > 0) {
                this.output[this.pos++] = this.lastLength;
            }
            if (this.pos == this.totalCount) {
                return true;
            }
            // Back to decoding symbols once the run is written.
            this.state = 4;
        }
    }

    /**
     * Valid only after readBlock returned true; takes the first literalCount lengths.
     */
    public final HuffmanTable getLiterals() throws IOException {
        final byte[] array = new byte[this.literalCount];
        System.arraycopy(this.output, 0, array, 0, this.literalCount);
        return new HuffmanTable(array);
    }

    /**
     * Takes the distanceCount lengths that follow the literal lengths.
     */
    public final HuffmanTable getDistances() throws IOException {
        final byte[] array = new byte[this.distanceCount];
        System.arraycopy(this.output, this.literalCount, array, 0, this.distanceCount);
        return new HuffmanTable(array);
    }

    public static void initStatics() {
        Inflater.copyBase = new int[]{3, 3, 11};
        Inflater.copyExtraBits = new int[]{2, 3, 7};
        // Position i of the code-length lengths belongs to symbol codeLengthOrder[i], the fixed
        // DEFLATE order.
        Inflater.codeLengthOrder = new int[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
    }
}
