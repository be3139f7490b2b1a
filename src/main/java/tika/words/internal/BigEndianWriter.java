package tika.words.internal;

/**
 * Swaps the bytes of multi-byte values before handing them to TableWriter, so they come out in the
 * reverse of its order. EndianDataWriter uses this class only for big-endian output.
 */
public final class BigEndianWriter {

    private TableWriter littleEndianWriter;

    public BigEndianWriter(DataStream stream)
            throws Exception {
        littleEndianWriter = new TableWriter(stream);
    }

    // To write int values to stream in Big Endian format
    public final void writeInt(int i) throws Exception {
        littleEndianWriter.writeInt(ByteSwapUtil.swapInt(i));
    }

    // To write short values to stream in Big Endian format
    public final void writeShort(int i) throws Exception {
        littleEndianWriter.writeShort(ByteSwapUtil.swapShort((short) i));
    }

    /**
     * Single bytes have no order, so they pass through unswapped.
     */
    public final void writeByte(byte b) throws Exception {
        littleEndianWriter.writeByte(b);
    }


    public final void writeBytes(byte[] bytes) throws Exception {
        littleEndianWriter.write(bytes, 0, bytes.length);
    }

}
