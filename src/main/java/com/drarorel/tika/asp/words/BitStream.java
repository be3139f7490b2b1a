/*
 * Reads a byte array as a stream of 16-bit little-endian words, taking the bits of each word most
 * significant first, and also offers byte-aligned reads. Bits are staged in a 32-bit buffer that
 * is filled two bytes at a time. peekBits looks at bits without using them, and consumeBits drops
 * them by shifting the buffer left. The byte-aligned reads require the buffer to be empty, which
 * discardBufferedBits arranges by handing whole unread words back to the byte position.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Provides bitstream reading functionality.
 */
final class BitStream
{
    private static final int bufferBits = 32;

    /**
     * Index of the next byte to load into the buffer; discardBufferedBits can move it back.
     */
    private int position;
    /**
     * Valid bits sit at the most significant end of bitBuffer, and the bits below the top bitCount
     * bits are zero.
     */
    private int bitBuffer;
    private int bitCount;
    private byte[] data;

    BitStream(byte[] data)
    {
        this.data = data;
    }

    /**
     * Reads the specified number of bits from the buffer.
     */
    final int readBits(int count)
    {
        int r = peekBits(count);
        consumeBits(count);
        return r;
    }

    /**
     * Decodes one symbol with a table from LzxDecompressor.buildHuffmanTable. Entries below
     * numSymbols are symbols reached from the first lookahead bits. Larger entries are tree node
     * numbers whose children sit at number*2 and number*2+1. A walk past the end of the table
     * returns -1.
     */
    final int readHuffmanSymbol(int[] table,
                                byte[] lengths,
                                int lookahead,
                                int numSymbols)
    {
        int i = peekBits(lookahead);

        if ((i = table[i]) < numSymbols)
        {
            // A direct hit may use fewer bits than lookahead, so only the symbol's own code length
            // is consumed.
            consumeBits(lengths[i] & 0xff);
            return i;
        }

        consumeBits(lookahead);

        int j = i;

        // Each further bit picks a child, and the loop ends on a leaf value below numSymbols or on
        // -1.
        while ((i = ((j = (j << 1) + readBits(1)) >= table.length) ? -1 :
                           table[j]) >= numSymbols)
        {
            ;
        }

        return i;
    }

    final void discardBufferedBits()
    {
        // Whole 16-bit words still unread in the buffer go back to the byte stream. For example,
        // with 20 bits buffered, one word (2 bytes) goes back and the 4 leftover bits of the older
        // word are dropped as padding.
        int overread = (bitCount / 16) << 1;
        position -= overread;
        consumeBits(bitCount);
    }

    final void alignToWord()
    {
        if (bitCount != 0)
        {
            throw new IllegalStateException("The bitstream is not aligned to a word boundary.");
        }
        // Skips one byte, as done after an uncompressed block of odd size.
        position++;
    }

    final void readBytes(byte[] dest, int offset, int count)
    {
        if (bitCount != 0)
        {
            throw new IllegalStateException("The bitstream is not aligned to a word boundary.");
        }

        ArrayUtil.copy(data, position, dest, offset, count);
        position += count;
    }

    final int readUInt32()
    {
        if (bitCount != 0)
        {
            throw new IllegalStateException("The bitstream is not aligned to a word boundary.");
        }

        int dword = NodeUtils.toInt32(data, position);
        position += 4;

        return dword;
    }

    final int remaining()
    {
        return data.length - position;
    }

    /**
     * Fills the buffer with (at least) enough bytes to give the requested bit
     * count.
     */
    private void fillBuffer(int bitcount)
    {
        // Each pass loads a little-endian 16-bit word just below the bits already held. A fill
        // stops as soon as bitCount reaches the request, so a request of at most 17 bits leaves at
        // most 32 bits in the buffer.
        while (bitCount < bitcount)
        {
            int r = readByte();
            r |= (readByte() << 8);
            bitBuffer |= r << (bufferBits - 16 - bitCount);
            bitCount += 16;
        }
    }

    /**
     * Peeks the specified number of bits from the buffer.
     */
    private int peekBits(int count)
    {
        fillBuffer(count);
        // The arithmetic shift can copy the sign bit down, so the mask keeps only the low count
        // bits.
        return (bitBuffer >> (bufferBits - count)) &
                              ~((-1) << count);
    }

    private void consumeBits(int count)
    {
        bitBuffer <<= count;
        bitCount -= count;
    }

    private int readByte()
    {
        // Past the end of data, zero bytes are supplied instead of failing, so reading beyond the
        // input yields zero bits.
        if (position < data.length)
        {
            int result = data[position] & 0xff;
            position++;
            return result;
        }

        return 0;
    }
}
