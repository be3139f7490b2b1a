/*
 * Keeps a byte index and a bit offset into an array the caller owns. setPosition must come first
 * to choose the byte. writeOne and advance then step across pixels, and advance rolls over into
 * the next byte after eight bits.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Sets bits of a 1-bit-per-pixel buffer one pixel at a time, the leftmost pixel of a byte in its
 * most significant bit. Bits not written to keep their value.
 */
final class BitWriter
{
    BitWriter(byte[] data)
    {
        this.data = data;
    }

    /** Moves to the first bit of the byte at index. */
    void setPosition(int index)
    {
        byteIndex = index;
        bitIndex = 0;
    }

    /** Sets the current bit. */
    void writeOne()
    {
        data[byteIndex] |= (byte) (0x80 >>> bitIndex);
    }

    /** Moves to the next bit. */
    void advance()
    {
        if (++bitIndex == 8)
        {
            bitIndex = 0;
            byteIndex++;
        }
    }

    private final byte[] data;
    private int byteIndex;
    private int bitIndex;
}
