package com.drarorel.tika.asp.words.internal;

/**
 * Writes numbers and bytes to a stream, low byte first.
 */
public class BinaryWriter
{
    private InputSource stream;
    private final byte[] scratch = new byte[4];

    public BinaryWriter(InputSource stream)
    {
        if (stream == null)
        {
            throw new NullPointerException("stream");
        }
        this.stream = stream;
    }

    public InputSource getBaseStream()
    {
        return this.stream;
    }

    public void writeByte(byte value) throws Exception
    {
        this.stream.writeByte(value);
    }

    public void writeBytes(byte[] bytes) throws Exception
    {
        this.stream.write(bytes, 0, bytes.length);
    }

    public void writeInt16(short value) throws Exception
    {
        this.scratch[0] = (byte)value;
        this.scratch[1] = (byte)(value >>> 8);
        this.stream.write(this.scratch, 0, 2);
    }

    public void writeUInt16(short value) throws Exception
    {
        this.writeInt16(value);
    }

    public void writeInt32(int value) throws Exception
    {
        this.scratch[0] = (byte)value;
        this.scratch[1] = (byte)(value >>> 8);
        this.scratch[2] = (byte)(value >>> 16);
        this.scratch[3] = (byte)(value >>> 24);
        this.stream.write(this.scratch, 0, 4);
    }

    public void writeUInt32(int value) throws Exception
    {
        this.writeInt32(value);
    }
}
