package tika.words.internal;

/**
 * Reads int and short values in Big Endian format
 */
public class BigEndianReader {

    /**
     * Values are read through ReadStream and then byte-swapped. EndianDataReader uses this class
     * only for big-endian input.
     */
    private ReadStream littleEndianReader;

    /**
     * Constructs an instance of BigEndianReader class
     *
     * @param stream The stream
     */
    public BigEndianReader(DataStream stream) {
        littleEndianReader = new ReadStream(stream);
    }

    /**
     * Reads a big-endian int from the stream.
     *
     * @return The data.
     * @throws Exception
     */
    public final int readInt() throws Exception {
        return ByteSwapUtil.swapInt(littleEndianReader.readInt());
    }

    /**
     * Reads a big-endian short from the stream.
     *
     * @return The data.
     * @throws Exception
     */
    public final short readShort() throws Exception {
        return ByteSwapUtil.swapShort(littleEndianReader.readShort());
    }

    /**
     * Reads the data from offset specified in a given length.
     *
     * @param b   The buffer.
     * @param off The offset.
     * @param len The length to read.
     * @return the number of bytes read, or -1.
     * @throws Exception
     */
    public final int read(byte b[], int off, int len) throws Exception {
        // Raw bytes have no byte order and are passed through unswapped.
        return littleEndianReader.read(b, off, len);
    }
}
