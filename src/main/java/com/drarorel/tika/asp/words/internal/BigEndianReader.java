package com.drarorel.tika.asp.words.internal;

/**
 * Swaps the bytes of ints and shorts read little-endian by BinaryReader; raw bytes are not reordered.
 */
public class BigEndianReader {
    private BinaryReader littleEndianReader;
    private InputSource stream;

    public BigEndianReader(InputSource stream) {
        this.stream = stream;
        littleEndianReader = new BinaryReader(stream);
    }

    public final InputSource getBaseStream() {
        return stream;
    }

    public final byte readByte() throws Exception {
        int value = stream.readByte();
        if (value < 0) {
            throw new java.io.EOFException("Unable to read beyond the end of the stream.");
        }
        return (byte) value;
    }

    /*
     * Reads count bytes, or fewer when the stream ends first.
     */
    public final byte[] readBytes(int count) throws Exception {
        byte[] result = new byte[count];
        int total = 0;
        int n;
        while (total < count && (n = read(result, total, count - total)) > 0) {
            total += n;
        }
        if (total < count) {
            byte[] shorter = new byte[total];
            System.arraycopy(result, 0, shorter, 0, total);
            result = shorter;
        }
        return result;
    }

    /*
     * Reads count one-byte characters, as in font table tags and names.
     */
    public final char[] readChars(int count) throws Exception {
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            chars[i] = (char) (readByte() & 0xFF);
        }
        return chars;
    }

    /*
     * Reads a 24-bit unsigned integer, high byte first.
     */
    public final int readUInt24() throws Exception {
        int high = readByte() & 0xFF;
        int middle = readByte() & 0xFF;
        return high << 16 | middle << 8 | (readByte() & 0xFF);
    }

    /*
     * 读一个32比特的整型
     */
    public final int readInt() throws Exception {
        return ByteSwapper.swapInt(littleEndianReader.readInt32());
    }

    /*
     * 读一个16比特的整型
     */
    public final short readShort() throws Exception {
        return ByteSwapper.swapShort(littleEndianReader.readInt16());
    }

    /*
     * 从流中读取字节到缓冲区
     */
    public final int read(byte[] buffer, int index, int count) throws Exception {
        // Returns the BinaryReader count unchanged, which may be less than count.
        return littleEndianReader.read(buffer, index, count);
    }

}
