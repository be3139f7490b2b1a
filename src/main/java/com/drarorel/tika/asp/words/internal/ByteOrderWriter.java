/*
 * Writes primitive values and arrays of them to an InputSource in a byte order fixed at
 * construction. Single values go through whichever of a BigEndianWriter or LittleEndianWriter was
 * created, chosen by the bigEndian flag. The array methods instead build the whole byte image
 * themselves and hand it to the stream in one write. Position and seek use the stream directly, so
 * they share the cursor the writers advance.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;
import java.nio.ByteOrder;

public class ByteOrderWriter {
    private ByteOrder byteOrder;
    private LittleEndianWriter littleEndianWriter;
    private com.drarorel.tika.asp.words.internal.BigEndianWriter bigEndianWriter;
    private InputSource stream;
    /**
     * Fixed at construction; the single-value methods branch on it, and only the writer it selects
     * is non-null.
     */
    private final boolean bigEndian;

    /*
     * 读取和写入的首选字节顺序为字节对象 由传递给对象该对象的构造函数确定
     */
    public ByteOrderWriter(ByteOrder lep, InputSource stream) throws Exception {
        byteOrder = lep;

        // Any order other than BIG_ENDIAN, including null, gets the little-endian writer.
        if (lep == ByteOrder.BIG_ENDIAN)
            bigEndianWriter = new com.drarorel.tika.asp.words.internal.BigEndianWriter(stream);
        else
            littleEndianWriter = new LittleEndianWriter(stream);

        bigEndian = (this.byteOrder == ByteOrder.BIG_ENDIAN);
        this.stream = stream;
    }

    public final void writeBytes(byte[] buffer) throws Exception {
        if (this.bigEndian)
            this.bigEndianWriter.writeBytes(buffer);
        else
            this.littleEndianWriter.writeBytes(buffer);
    }

    /**
     * Only the low 8 bits are kept, so 0x1FF is written as 0xFF.
     */
    public final void writeByte(int value) throws Exception {
        if (this.bigEndian)
            this.bigEndianWriter.writeByte((byte) value);
        else
            this.littleEndianWriter.writeByte((byte) value);
    }

    public final void writeInt(int value) throws Exception {
        if (this.bigEndian)
            this.bigEndianWriter.writeInt(value);
        else
            this.littleEndianWriter.writeInt(value);
    }

    /**
     * The little-endian branch narrows to short here, while the big-endian branch passes the int
     * and BigEndianWriter narrows it; either way 0x12345 is written as 0x2345.
     */
    public final void writeShort(int value) throws Exception {
        if (this.bigEndian)
            this.bigEndianWriter.writeShort(value);
        else
            this.littleEndianWriter.writeShort((short) value);
    }

    /**
     * Reads the stream's position and narrows it to int.
     */
    public final int getPosition() throws Exception {
        return (int) this.stream.position();
    }

    /**
     * Both seek and seekTo call the stream's seek, so they behave the same.
     */
    public final void seek(long offset) throws Exception {
        this.stream.seek(offset);
    }

    public final void seekTo(long offset) throws Exception {
        this.stream.seek(offset);
    }

    public final void writeChars(char[] c, int off, int len) throws Exception {

        if (len < 0 || len > c.length) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > c.length!");
        }
        // Each char takes two bytes, so the buffer holds len * 2 bytes and goes to the stream in a
        // single call that bypasses the per-value writers.
        byte[] buffer = new byte[(len << 1)];
        int w = 0;

        // 'A' (0x0041) becomes 00 41 in big-endian order and 41 00 in little-endian.
        if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < len; i++) {
                char v = c[off + i];
                buffer[w++] = (byte) (v >>> 8);
                buffer[w++] = (byte) v;
            }
        } else {
            for (int i = 0; i < len; i++) {
                char v = c[off + i];
                buffer[w++] = (byte) v;
                buffer[w++] = (byte) (v >>> 8);
            }
        }
        this.stream.write(buffer, 0, (len << 1));
    }

    /**
     * Any failure from the stream is rethrown as an IOException with the original as its cause.
     */
    public final void write(byte[] b, int off, int len) throws IOException {

        try {
            this.stream.write(b, off, len);
        } catch (Exception e) {
            throw new IOException(e);
        }

    }

    public final void writeShorts(short[] s, int off, int len) throws Exception {

        if (len < 0 || len > s.length) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > s.length!");
        }
        byte[] buffer = new byte[(len << 1)];
        int w = 0;

        if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < len; i++) {
                short v = s[off + i];
                // The shift works on the sign-extended int, but the byte cast keeps only the low 8
                // bits, so -2 (0xFFFE) is written FF FE.
                buffer[w++] = (byte) (v >>> 8);
                buffer[w++] = (byte) v;
            }
        } else {
            for (int i = 0; i < len; i++) {
                short v = s[off + i];
                buffer[w++] = (byte) v;
                buffer[w++] = (byte) (v >>> 8);
            }
        }
        this.stream.write(buffer, 0, (len << 1));
    }

    public final void writeInts(int[] i, int off, int len) throws Exception {

        if (len < 0 || len > i.length) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > i.length!");
        }
        // Four bytes per int: 0x01020304 is written 01 02 03 04 big-endian and 04 03 02 01
        // little-endian.
        byte[] buffer = new byte[(len << 2)];
        int w = 0;

        if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i2 = 0; i2 < len; i2++) {
                int v = i[off + i2];
                buffer[w++] = (byte) (v >>> 24);
                buffer[w++] = (byte) (v >>> 16);
                buffer[w++] = (byte) (v >>> 8);
                buffer[w++] = (byte) v;
            }
        } else {
            for (int i2 = 0; i2 < len; i2++) {
                int v = i[off + i2];
                buffer[w++] = (byte) v;
                buffer[w++] = (byte) (v >>> 8);
                buffer[w++] = (byte) (v >>> 16);
                buffer[w++] = (byte) (v >>> 24);
            }
        }
        this.stream.write(buffer, 0, (len << 2));
    }

    public final void writeFloats(float[] f, int off, int len) throws Exception {

        if (len < 0 || len > f.length) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > f.length!");
        }
        byte[] buffer = new byte[(len << 2)];
        int w = 0;

        if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i2 = 0; i2 < len; i2++) {
                // The float's IEEE 754 bit pattern is written, so 1.0f (0x3F800000) becomes 3F 80
                // 00 00 in big-endian order.
                int v = Float.floatToIntBits(f[off + i2]);
                buffer[w++] = (byte) (v >>> 24);
                buffer[w++] = (byte) (v >>> 16);
                buffer[w++] = (byte) (v >>> 8);
                buffer[w++] = (byte) v;
            }
        } else {
            for (int i2 = 0; i2 < len; i2++) {
                int v = Float.floatToIntBits(f[off + i2]);
                buffer[w++] = (byte) v;
                buffer[w++] = (byte) (v >>> 8);
                buffer[w++] = (byte) (v >>> 16);
                buffer[w++] = (byte) (v >>> 24);
            }
        }
        this.stream.write(buffer, 0, (len << 2));
    }

    public final void writeDoubles(double[] d, int off, int len) throws Exception {

        if (len < 0 || len > d.length) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > d.length!");

        }
        // Eight bytes per value: 1.0 has bits 0x3FF0000000000000, written 3F F0 then six zeros
        // big-endian, or the reverse little-endian.
        byte[] buffer = new byte[(len << 3)];
        int w = 0;

        if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i2 = 0; i2 < len; i2++) {
                long v = Double.doubleToLongBits(d[off + i2]);
                buffer[w++] = (byte) (v >>> 56);
                buffer[w++] = (byte) (v >>> 48);
                buffer[w++] = (byte) (v >>> 40);
                buffer[w++] = (byte) (v >>> 32);
                buffer[w++] = (byte) (v >>> 24);
                buffer[w++] = (byte) (v >>> 16);
                buffer[w++] = (byte) (v >>> 8);
                buffer[w++] = (byte) v;
            }
        } else {
            for (int i2 = 0; i2 < len; i2++) {
                long v = Double.doubleToLongBits(d[off + i2]);
                buffer[w++] = (byte) v;
                buffer[w++] = (byte) (v >>> 8);
                buffer[w++] = (byte) (v >>> 16);
                buffer[w++] = (byte) (v >>> 24);
                buffer[w++] = (byte) (v >>> 32);
                buffer[w++] = (byte) (v >>> 40);
                buffer[w++] = (byte) (v >>> 48);
                buffer[w++] = (byte) (v >>> 56);
            }
        }
        this.stream.write(buffer, 0, (len << 3));
    }

    /**
     * Returns the stream given to the constructor, the same one position and seek act on.
     */
    public final InputSource getStream() {
        return this.stream;
    }

}
