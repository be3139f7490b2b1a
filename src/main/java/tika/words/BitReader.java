/*
 * Reads a bit stream from a byte array: bytes are taken in pairs as little-endian 16-bit words and
 * stacked most-significant-bit first into a 32-bit buffer. Fields are peeked from the top of the
 * buffer and consumed by shifting it left. Huffman symbols are decoded against tables built by
 * LzxDecoder. The raw byte and 32-bit reads require the buffer to be empty first.
 */
package tika.words;

final class BitReader {
    private byte[] input;
    private int inputPosition;
    private int bitBuffer;
    private static final int BUFFER_BITS = 32;
    private int bitCount;

    BitReader(byte[] input) {
        this.input = input;
    }

    final int readBits(int count) {
        int i = peekBits(count);
        consumeBits(count);
        return i;
    }

    final int decodeSymbol(int[] table, byte[] lengths, int tableBits, int symbolCount) {
        int i;
        // An entry below symbolCount is a symbol whose code fits in tableBits. A larger entry is a
        // tree node, and each further bit picks child node*2 or node*2+1 until a symbol appears,
        // or -1 if the index leaves the table.
        if ((i = table[peekBits(tableBits)]) < symbolCount) {
            consumeBits(lengths[i] & 0xFF);
            return i;
        }
        consumeBits(tableBits);
        int j = i;
        int k;
        do {
            if ((k = (j << 1) + readBits(1)) >= table.length)
                return -1;
        } while ((j = table[k]) >= symbolCount);
        i = j;
        return j;
    }

    final void skipPadding() {
        // Whole 16-bit words still unread in the buffer are handed back to the input before the
        // buffer is emptied; e.g. 20 buffered bits give one word, so the position moves back 2
        // bytes and the other 4 bits are dropped.
        int i = bitCount / 16;
        inputPosition -= i << 1;
        consumeBits(bitCount);
    }

    final void alignToWord() {
        if (bitCount != 0)
            throw new IllegalStateException("The bitstream is not aligned to a word boundary.");
        inputPosition += 1;
    }

    final void readBytes(byte[] dest, int offset, int length) {
        if (bitCount != 0)
            throw new IllegalStateException("The bitstream is not aligned to a word boundary.");
        tika.words.internal.ArrayUtil2.copy(input, inputPosition, dest, offset, length);
        inputPosition += length;
    }

    final int readInt32() {
        if (bitCount != 0)
            throw new IllegalStateException("The bitstream is not aligned to a word boundary.");
        int i = tika.words.internal.CollectionUtil.getInt32(input, inputPosition);
        inputPosition += 4;
        return i;
    }

    final int remaining() {
        return input.length - inputPosition;
    }

    private void fillBuffer(int count) {
        while (bitCount < count) {
            int i = readByte();
            int j = readByte();
            // The second byte is the high half. With bitCount 0 the word lands in the top 16 bits;
            // with bitCount 16 it lands just below the previous word.
            int k = (j << 8) | i;
            bitBuffer |= k << BUFFER_BITS - 16 - bitCount;
            bitCount += 16;
        }
    }

    private int peekBits(int count) {
        fillBuffer(count);
        int i = BUFFER_BITS - count;
        return bitBuffer >> i & ~(-1 << count);
    }

    private void consumeBits(int count) {
        bitBuffer <<= count;
        bitCount -= count;
    }

    private int readByte() {
        if (inputPosition < input.length) {
            inputPosition += 1;
            return input[(inputPosition - 1)] & 0xFF;
        }
        // Past the end, zero bytes are returned instead of failing.
        return 0;
    }
}
