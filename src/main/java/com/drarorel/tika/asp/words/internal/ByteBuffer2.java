/*
 * Streams that own their array start at origin 0 and get a larger array when they need one.
 * Streams over a caller's array are fixed to the window from index to index + count and throw if
 * asked to grow. position and length are counted from origin, and every array access adds origin.
 * Writing beyond the length extends it and clears any gap between the old length and the position.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;

/**
 * A stream held in memory. The buffer grows as bytes are written past its end; a buffer handed in
 * at construction keeps its size (fixed capacity) and is written in place.
 */
public class ByteBuffer2 extends InputSource
{
    /**
     * Replaced by a larger array when an expandable stream grows, so an array taken earlier from
     * getBuffer no longer follows later writes.
     */
    private byte[] buffer;
    // first byte of the stream inside buffer
    private int origin;
    // position and length are counted from origin
    private int position;
    private int length;
    /**
     * The bytes usable from origin; for a wrapped array this is count, not the array length.
     */
    private int capacity;
    /**
     * True only for streams that allocated their own array, which always have origin 0; close
     * clears it.
     */
    private boolean expandable;
    private boolean writable;
    private boolean open;

    public ByteBuffer2()
    {
        this(0);
    }

    public ByteBuffer2(int capacity)
    {
        if (capacity < 0)
        {
            throw new IllegalArgumentException("capacity");
        }
        // With capacity 0 the array is empty; the first write allocates at least 256 bytes.
        this.buffer = new byte[capacity];
        this.capacity = capacity;
        this.expandable = true;
        this.writable = true;
        this.open = true;
    }

    public ByteBuffer2(byte[] buffer)
    {
        this(buffer, true);
    }

    public ByteBuffer2(byte[] buffer, boolean writable)
    {
        // A null buffer passes a count of 0 and then reaches the null check of the main
        // constructor.
        this(buffer, 0, buffer == null ? 0 : buffer.length, writable, false);
    }

    public ByteBuffer2(byte[] buffer, int index, int count)
    {
        this(buffer, index, count, true, false);
    }

    public ByteBuffer2(byte[] buffer, int index, int count, boolean writable, boolean publiclyVisible)
    {
        if (buffer == null)
        {
            throw new NullPointerException("buffer");
        }
        // Example: a 10-byte array with index 8 and count 3 is rejected, because only 2 bytes
        // remain after the index.
        if (index < 0 || count < 0 || buffer.length - index < count)
        {
            throw new IllegalArgumentException("Offset and length were out of bounds for the array.");
        }
        this.buffer = buffer;
        this.origin = index;
        this.length = count;
        // Capacity equals count, so writes may fill the window but never go past it.
        this.capacity = count;
        // publiclyVisible is kept for the callers' sake: getBuffer hands out the array either way
        this.writable = writable;
        this.expandable = false;
        this.open = true;
    }

    @Override
    public boolean isOpen() throws Exception
    {
        return this.open;
    }

    @Override
    public boolean isWritable() throws Exception
    {
        return this.open && this.writable;
    }

    @Override
    public long length() throws Exception
    {
        this.ensureOpen();
        return this.length;
    }

    /**
     * A memory stream knows its length, so a length given from outside changes nothing.
     */
    @Override
    public void setKnownLength(long knownLength) throws Exception
    {
    }

    @Override
    public long position() throws Exception
    {
        this.ensureOpen();
        return this.position;
    }

    @Override
    public void setPosition(long value) throws Exception
    {
        this.ensureOpen();
        // The position may be set past the length: a read there returns 0, and a later write
        // clears the gap with zeros.
        if (value < 0L || value > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("Position is out of range.");
        }
        this.position = (int)value;
    }

    @Override
    public long seek(long offset, int origin) throws Exception
    {
        this.ensureOpen();
        long target;
        // Code 0 counts from the start, 1 from the current position and 2 from the length; any
        // other code throws.
        switch (origin)
        {
            case 0:
                target = offset;
                break;
            case 1:
                target = this.position + offset;
                break;
            case 2:
                target = this.length + offset;
                break;
            default:
                throw new IllegalArgumentException("Unknown SeekOrigin type.");
        }
        // A negative target throws IOException; a target above Integer.MAX_VALUE reaches
        // setPosition and throws IllegalArgumentException there.
        if (target < 0L)
        {
            throw new IOException("An attempt was made to move the position before the beginning of the stream.");
        }
        this.setPosition(target);
        return this.position;
    }

    /**
     * Sets the length; a position past the new end moves back to it. Bytes that come into the
     * stream by growing it read as zero.
     */
    public void setLength(long value) throws Exception
    {
        this.ensureWritable();
        // The upper bound leaves room for origin, so origin + length stays within int range.
        if (value < 0L || value > Integer.MAX_VALUE - this.origin)
        {
            throw new IllegalArgumentException("Length is out of range.");
        }
        int newLength = (int)value;
        // An array newly made by ensureCapacity is all zeros already. A reused array needs
        // clearing, because bytes from before an earlier shrink may still sit there: with length
        // 10 set to 4 and then back to 10, bytes 4 to 9 read as zero again.
        if (!this.ensureCapacity(newLength) && newLength > this.length)
        {
            java.util.Arrays.fill(this.buffer, this.origin + this.length, this.origin + newLength, (byte)0);
        }
        this.length = newLength;
        if (this.position > newLength)
        {
            this.position = newLength;
        }
    }

    public void setCapacity(long value) throws Exception
    {
        this.ensureOpen();
        if (value < this.length)
        {
            throw new IllegalArgumentException("Capacity is less than the current length.");
        }
        // A fixed stream may ask for the capacity it already has, which changes nothing.
        if (!this.expandable && value != this.capacity)
        {
            throw new UnsupportedOperationException("Memory stream is not expandable.");
        }
        if (this.expandable && value != this.capacity)
        {
            byte[] newBuffer = new byte[(int)value];
            // Copying from index 0 works because only expandable streams get here, and their
            // origin is 0; bytes past the length in the new array are zero.
            System.arraycopy(this.buffer, 0, newBuffer, 0, this.length);
            this.buffer = newBuffer;
            this.capacity = (int)value;
        }
    }

    @Override
    public void flush() throws Exception
    {
    }

    @Override
    public void close() throws IOException
    {
        // Only the flags change and the array stays, so toByteArray and getBuffer still give the
        // content after close.
        this.open = false;
        this.writable = false;
        this.expandable = false;
    }

    @Override
    public int read(byte[] b, int off, int len) throws Exception
    {
        this.ensureOpen();
        // The bytes left after position; this is negative when the position was set past the
        // length, and the check below turns that into a read of 0.
        int n = this.length - this.position;
        if (n > len)
        {
            n = len;
        }
        // The end of the data is reported as 0 here, unlike the -1 that readByte gives.
        if (n <= 0)
        {
            return 0;
        }
        System.arraycopy(this.buffer, this.origin + this.position, b, off, n);
        this.position += n;
        return n;
    }

    /**
     * Reads one byte, 0 to 255, or returns -1 at the end of the stream.
     */
    @Override
    public int readByte() throws Exception
    {
        this.ensureOpen();
        if (this.position >= this.length)
        {
            return -1;
        }
        return this.buffer[this.origin + this.position++] & 0xFF;
    }

    @Override
    public void write(byte[] b, int off, int len) throws Exception
    {
        this.ensureWritable();
        if (off < 0 || len < 0 || b.length - off < len)
        {
            throw new IllegalArgumentException("Offset and length were out of bounds for the array.");
        }
        // end becomes negative when position + len goes past Integer.MAX_VALUE, and that case is
        // caught here.
        int end = this.position + len;
        if (end < 0)
        {
            throw new IOException("Stream was too long.");
        }
        // Must run before the copy so that the array is large enough and any gap before the
        // position is cleared.
        this.growTo(end);
        System.arraycopy(b, off, this.buffer, this.origin + this.position, len);
        this.position = end;
    }

    @Override
    public void writeByte(byte value) throws Exception
    {
        this.ensureWritable();
        // growTo makes room for the one byte and clears any gap before it.
        this.growTo(this.position + 1);
        this.buffer[this.origin + this.position++] = value;
    }

    /**
     * Copies the whole content, whatever the position, to another stream.
     */
    public void writeTo(InputSource stream) throws Exception
    {
        this.ensureOpen();
        if (stream == null)
        {
            throw new NullPointerException("stream");
        }
        // Writes length bytes starting at origin; the position is neither used nor changed.
        stream.write(this.buffer, this.origin, this.length);
    }

    /**
     * The underlying array. The stream starts at index 0 of it unless it was made over a part of a
     * caller's array.
     */
    public byte[] getBuffer()
    {
        return this.buffer;
    }

    /**
     * A copy of the content, from its first byte to its length; works on a closed stream too.
     */
    public byte[] toByteArray()
    {
        byte[] copy = new byte[this.length];
        System.arraycopy(this.buffer, this.origin, copy, 0, this.length);
        return copy;
    }

    private void growTo(int end) throws Exception
    {
        // A write that stays inside the current length changes neither the length nor the array.
        if (end > this.length)
        {
            // A new array is zero past the old length; a reused one may hold bytes from before a
            // shrink, which the fill below clears.
            boolean cleared = this.ensureCapacity(end);
            if (!cleared && this.position > this.length)
            {
                // writing past the end leaves a gap that reads as zero
                java.util.Arrays.fill(this.buffer, this.origin + this.length, this.origin + this.position, (byte)0);
            }
            this.length = end;
        }
    }

    /**
     * Grows the buffer to hold the given length. Returns true when it made a new buffer, whose bytes
     * past the old length are zero already.
     */
    private boolean ensureCapacity(int value) throws Exception
    {
        if (value <= this.capacity)
        {
            return false;
        }
        if (!this.expandable)
        {
            throw new UnsupportedOperationException("Memory stream is not expandable.");
        }
        // Example: growing from capacity 0 to 10 allocates 256 bytes; growing from 300 to 310
        // allocates 600.
        int newCapacity = Math.max(value, 256);
        if (newCapacity < this.capacity * 2)
        {
            newCapacity = this.capacity * 2;
        }
        // Doubling past the int range wraps to a negative value, which is clamped to
        // Integer.MAX_VALUE.
        if (newCapacity < 0)
        {
            newCapacity = Integer.MAX_VALUE;
        }
        byte[] newBuffer = new byte[newCapacity];
        // Copies only the first length bytes, which is the whole content because expandable
        // streams have origin 0.
        System.arraycopy(this.buffer, 0, newBuffer, 0, this.length);
        this.buffer = newBuffer;
        this.capacity = newCapacity;
        return true;
    }

    private void ensureOpen() throws IOException
    {
        if (!this.open)
        {
            throw new IOException("Cannot access a closed stream.");
        }
    }

    private void ensureWritable() throws IOException
    {
        this.ensureOpen();
        if (!this.writable)
        {
            throw new IOException("Stream does not support writing.");
        }
    }
}
