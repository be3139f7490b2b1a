/*
 * Converts UTF-8 bytes to chars using two tables that the static block builds once. The first is a
 * per-lead-byte lookup of starting bits and state. The second is a state table indexed by state
 * plus the high nibble of each continuation byte. decode copies non-negative bytes straight
 * through and runs the state machine for the rest.
 */
package tika.words.internal;

// Table-driven UTF-8 decoder; decode returns the number of chars written,
// or -1 on malformed input or when the output array is too small.
public final class ByteToCharDecoder {
    /**
     * Indexed by the lead byte's low seven bits, each entry packs the masked lead bits above bit 8
     * and the starting state in the low byte.
     */
    private static final short[] lookupTable;
    /**
     * States are row offsets in steps of 16, and each row has 16 entries, one per high nibble. A
     * value of -2 rejects the sequence and any other negative value ends it.
     */
    private static final byte[] transitionTable;

    static {
        byte[] byteClass = new byte[128];
        ByteToCharDecoder.fill(byteClass, 0, 15, (byte) 1);
        ByteToCharDecoder.fill(byteClass, 16, 31, (byte) 2);
        ByteToCharDecoder.fill(byteClass, 32, 63, (byte) 3);
        ByteToCharDecoder.fill(byteClass, 64, 65, (byte) 0);
        ByteToCharDecoder.fill(byteClass, 66, 95, (byte) 4);
        ByteToCharDecoder.fill(byteClass, 96, 96, (byte) 5);
        ByteToCharDecoder.fill(byteClass, 97, 108, (byte) 6);
        ByteToCharDecoder.fill(byteClass, 109, 109, (byte) 7);
        ByteToCharDecoder.fill(byteClass, 110, 111, (byte) 6);
        ByteToCharDecoder.fill(byteClass, 112, 112, (byte) 8);
        ByteToCharDecoder.fill(byteClass, 113, 115, (byte) 9);
        ByteToCharDecoder.fill(byteClass, 116, 116, (byte) 10);
        ByteToCharDecoder.fill(byteClass, 117, 127, (byte) 0);
        transitionTable = new byte[112];
        ByteToCharDecoder.fill(ByteToCharDecoder.transitionTable, 0, 111, (byte) -2);
        ByteToCharDecoder.fill(ByteToCharDecoder.transitionTable, 8, 11, (byte) -1);
        ByteToCharDecoder.fill(ByteToCharDecoder.transitionTable, 24, 27, (byte) 0);
        ByteToCharDecoder.fill(ByteToCharDecoder.transitionTable, 40, 43, (byte) 16);
        ByteToCharDecoder.fill(ByteToCharDecoder.transitionTable, 58, 59, (byte) 0);
        ByteToCharDecoder.fill(ByteToCharDecoder.transitionTable, 72, 73, (byte) 0);
        ByteToCharDecoder.fill(ByteToCharDecoder.transitionTable, 89, 91, (byte) 16);
        ByteToCharDecoder.fill(ByteToCharDecoder.transitionTable, 104, 104, (byte) 16);
        byte[] classMask = new byte[]{0, 0, 0, 0, 31, 15, 15, 15, 7, 7, 7};
        byte[] classInitState = new byte[]{-2, -2, -2, -2, 0, 48, 16, 64, 80, 32, 96};
        lookupTable = new short[128];
        // Index i gets accum = i & classMask[class] and state = classInitState[class]; a class
        // whose initial state is -2 rejects that lead byte at once.
        for (int i = 0; i < 128; ++i) {
            byte klass = byteClass[i];
            int accum = i & classMask[klass];
            byte state = classInitState[klass];
            lookupTable[i] = (short) ((accum << 8) | state);
        }
    }

    /**
     * Both ends of the range are inclusive.
     */
    private static void fill(byte[] tab, int from, int to, byte value) {
        for (int i = from; i <= to; ++i) {
            tab[i] = value;
        }
    }

    public static int decode(byte[] input, char[] output) {
        int inIdx = 0, outIdx = 0, n = input.length;
        while (inIdx < n) {
            byte b;
            // Non-negative bytes are single-byte characters and go to output unchanged.
            if ((b = input[inIdx++]) >= 0) {
                if (outIdx >= output.length) {
                    return -1;
                }
                output[outIdx++] = (char) b;
                continue;
            }
            int entry = lookupTable[b & 0x7F];
            int accum = entry >>> 8;
            byte state = (byte) entry;
            // A non-negative state means another continuation byte is needed, and each such byte
            // shifts six more bits into accum.
            while (state >= 0) {
                // Input that ends in the middle of a sequence counts as malformed.
                if (inIdx >= n) {
                    return -1;
                }
                b = input[inIdx++];
                accum = (accum << 6) | (b & 0x3F);
                int j = (b & 0xFF) >>> 4;
                state = transitionTable[state + j];
            }
            if (state == -2) {
                return -1;
            }
            if (accum <= 0xFFFF) {
                if (outIdx >= output.length) {
                    return -1;
                }
                output[outIdx++] = (char) accum;
            } else {
                // A value above 0xFFFF needs two chars, so with output length 3 and outIdx 2 the
                // check 2 >= 2 fails the decode.
                if (outIdx >= output.length - 1) {
                    return -1;
                }
                // The two chars form a UTF-16 surrogate pair, high half first, with the low half
                // holding the bottom ten bits.
                output[outIdx++] = (char)(55232 + (accum >>> 10));
                output[outIdx++] = (char)(0xDC00 | (accum & 0x3FF));
            }
        }
        // Empty input returns 0.
        return outIdx;
    }
}
