package com.drarorel.tika.asp.words.internal;

/**
 * Swaps the bytes of ints and shorts read through ReadStream; raw byte reads are not reordered.
 */
public class BigEndianReader {
    private ReadStream littleEndianReader;

    public BigEndianReader(InputSource stream) {
        littleEndianReader = new ReadStream(stream);
    }

    /*
     * 读一个32比特的整型
     */
    public final int readInt() throws Exception {
        return ByteSwapper.swapInt(littleEndianReader.readInt());
    }

    /*
     * 读一个16比特的整型
     */
    public final short readShort() throws Exception {
        return ByteSwapper.swapShort(littleEndianReader.readShort());
    }

    /*
     * 从流中读取字节到缓冲区
     */
    public final int read(byte[] buffer, int index, int count) throws Exception {
        // Returns the ReadStream count unchanged, which may be less than count.
        return littleEndianReader.read(buffer, index, count);
    }

}
