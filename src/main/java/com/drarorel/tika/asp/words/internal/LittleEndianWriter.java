/*
 * Each typed write fills the eight-byte scratch array low byte first and hands the needed prefix
 * to the stream in one write call; raw byte writes go straight through. The encoding is only
 * stored and returned here.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Writes numbers, bytes and strings to a stream, low byte first. Characters go out in the encoding
 * given at construction (UTF-8 when none is given).
 */
public class LittleEndianWriter
{
    private InputSource stream;
    private Encodings encoding;
    private final byte[] scratch = new byte[8];

    public LittleEndianWriter(InputSource stream)
    {
        this(stream, null);
    }

    public LittleEndianWriter(InputSource stream, Encodings encoding)
    {
        if (stream == null)
        {
            // A null stream fails here rather than at the first write.
            throw new NullPointerException("stream");
        }
        this.stream = stream;
        this.encoding = (encoding != null) ? encoding : Encodings.getUtf8();
    }

    public InputSource getBaseStream()
    {
        return this.stream;
    }

    public Encodings getEncoding()
    {
        return this.encoding;
    }

    public void writeByte(byte value) throws Exception
    {
        this.stream.writeByte(value);
    }

    public void writeBytes(byte[] bytes) throws Exception
    {
        this.stream.write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int count) throws Exception
    {
        this.stream.write(bytes, offset, count);
    }

    /**
     * Only the low 16 bits of value are written.
     */
    public void writeShort(int value) throws Exception
    {
        this.scratch[0] = (byte)value;
        // 0x1234 goes out as 0x34 then 0x12; the casts drop any bits above 16.
        this.scratch[1] = (byte)(value >>> 8);
        this.stream.write(this.scratch, 0, 2);
    }

    public void writeInt(int value) throws Exception
    {
        this.scratch[0] = (byte)value;
        this.scratch[1] = (byte)(value >>> 8);
        this.scratch[2] = (byte)(value >>> 16);
        this.scratch[3] = (byte)(value >>> 24);
        this.stream.write(this.scratch, 0, 4);
    }

    public void writeInt64(long value) throws Exception
    {
        for (int i = 0; i < 8; i++)
        {
            // Byte i carries bits 8i to 8i+7, so 1L goes out as 01 followed by seven zero bytes.
            this.scratch[i] = (byte)(value >>> (i * 8));
        }
        this.stream.write(this.scratch, 0, 8);
    }

    /**
     * Writes count zero bytes.
     */
    public void writeZeroes(int count) throws Exception
    {
        if (count < 0)
        {
            throw new IllegalArgumentException("count");
        }
        // A fresh zero-filled array of count bytes is allocated on each call; a count of zero
        // writes an empty range.
        this.stream.write(new byte[count], 0, count);
    }
}
