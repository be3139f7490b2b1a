/*
 * Keeps bytes in an array that starts at 64 slots, plus a count of the slots in use.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * The bytes of one line of text as it is read, byte by byte: a byte array that grows as bytes
 * are appended.
 */
public final class LineBuffer
{
    public LineBuffer()
    {
        this.data = new byte[64];
    }

    public void append(byte value)
    {
        if (this.count == this.data.length)
            this.data = Arrays.copyOf(this.data, this.data.length * 2);
        this.data[this.count++] = value;
    }

    /**
     * The number of bytes appended.
     */
    public int getCount()
    {
        return this.count;
    }

    /**
     * A copy of the bytes appended, in order.
     */
    public byte[] toByteArray()
    {
        // The copy is cut to count, so spare capacity never shows and later appends do not change
        // it.
        return Arrays.copyOf(this.data, this.count);
    }

    private byte[] data;
    private int count;
}
