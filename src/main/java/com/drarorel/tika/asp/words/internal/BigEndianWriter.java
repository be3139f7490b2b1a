package com.drarorel.tika.asp.words.internal;

/**
 * Swaps the bytes of each int and short before handing them to LittleEndianWriter; single bytes and byte
 * arrays pass through unchanged.
 */
public final class BigEndianWriter {
    private LittleEndianWriter littleEndianWriter;
    private InputSource stream;

    public BigEndianWriter(InputSource stream) throws Exception {
        this.stream = stream;
        littleEndianWriter = new LittleEndianWriter(stream);
    }

    public final InputSource getBaseStream() {
        return stream;
    }

    /*
     * 写一个int值到流里
     */
    public final void writeInt(int i) throws Exception {
        littleEndianWriter.writeInt(ByteSwapper.swapInt(i));
    }

    /*
     * 写一个16bit的int值到流里
     */
    public final void writeShort(int i) throws Exception {
        // Only the low 16 bits of i are kept before the swap.
        littleEndianWriter.writeShort(ByteSwapper.swapShort((short) i));
    }

    /*
     * 写一个字节到流里
     */
    public final void writeByte(byte b) throws Exception {
        littleEndianWriter.writeByte(b);
    }

    /*
     * 写一个bytes列表到流当中
     */
    public final void writeBytes(byte[] b) throws Exception {
        littleEndianWriter.write(b, 0, b.length);
    }

    /*
     * Writes count bytes of b from offset, unchanged.
     */
    public final void write(byte[] b, int offset, int count) throws Exception {
        littleEndianWriter.write(b, offset, count);
    }

    /*
     * Writes the low 24 bits of value, high byte first.
     */
    public final void writeUInt24(int value) throws Exception {
        writeByte((byte) (value >>> 16));
        writeByte((byte) (value >>> 8));
        writeByte((byte) value);
    }
}
