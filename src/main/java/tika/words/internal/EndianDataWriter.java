/*
 * Writes primitive values and arrays to a DataStream in the byte order chosen at construction.
 * Single values go through either a BigEndianWriter or a TableWriter, whichever the constructor
 * created, selected by the bigEndian flag. The array methods pack bytes themselves according to
 * byteOrder and hand one buffer to the stream. Both paths share the stream's position, which
 * getPosition, seek and seekTo read and move, and getStream hands the same stream to callers.
 */
package tika.words.internal;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Exposes short and int in endian specified manner
 */
public class EndianDataWriter {

    private DataStream stream;
    /**
     * Exactly one of bigEndianWriter and littleEndianWriter is non-null after construction; the
     * other stays null, so every scalar call must go through the bigEndian check.
     */
    private BigEndianWriter bigEndianWriter;
    private TableWriter littleEndianWriter;
    private final boolean bigEndian;
    /**
     * byteOrder drives the array writers, while bigEndian picks the scalar writer; both treat any
     * order other than BIG_ENDIAN as little-endian.
     */
    private ByteOrder byteOrder;

    /**
     * Construct an EndianDataWriter by specifying I/O stream.
     *
     * @param byteOrder byteOrder
     * @param stream    The I/O stream.
     * @throws Exception I/O error
     */
    public EndianDataWriter(ByteOrder byteOrder, DataStream stream)
            throws Exception {
        this.byteOrder = byteOrder;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            bigEndianWriter = new BigEndianWriter(stream);
        } else {
            littleEndianWriter = new TableWriter(stream);
        }
        this.bigEndian = (byteOrder == ByteOrder.BIG_ENDIAN);
        this.stream = stream;
    }

    /**
     * Write the bytes into the stream
     *
     * @param bytes bytes
     * @throws Exception exceptions in writing to the stream
     */
    public final void writeBytes(byte[] bytes) throws Exception {
        // Only the writer the constructor created is reached, because bigEndian was fixed from the
        // same byteOrder comparison.
        if (bigEndian) {
            bigEndianWriter.writeBytes(bytes);
        } else {
            littleEndianWriter.writeBytes(bytes);
        }
    }

    /**
     * Write the byte into the stream
     *
     * @param val byte value
     * @throws Exception exceptions in writing to the stream
     */
    public final void writeByte(int val) throws Exception {
        // The cast keeps only the low eight bits of val, so 0x1FF writes 0xFF.
        if (bigEndian) {
            bigEndianWriter.writeByte((byte) val);
        } else {
            littleEndianWriter.writeByte((byte) val);
        }
    }

    /**
     * Write the integer into the stream
     *
     * @param val int value
     * @throws Exception exceptions in writing to the stream
     */
    public final void writeInt(int val) throws Exception {
        if (bigEndian) {
            bigEndianWriter.writeInt(val);
        } else {
            littleEndianWriter.writeInt(val);
        }
    }

    /**
     * The int argument is narrowed to 16 bits on both paths, so 0x12345 writes the short 0x2345.
     */
    public final void writeShort(int val) throws Exception {
        if (bigEndian) {
            bigEndianWriter.writeShort(val);
        } else {
            littleEndianWriter.writeShort((short) val);
        }
    }

    /**
     * The long stream position is narrowed to int by the cast.
     */
    public final int getPosition() throws Exception {
        return (int) stream.getPosition();
    }

    /**
     * Behaves the same as seekTo: both set the absolute position, so the next write lands at
     * offset.
     */
    public final void seek(long offset) throws Exception {
        stream.setPosition(offset);
    }

    public final void seekTo(long offset) throws Exception {
        stream.setPosition(offset);
    }

    /**
     * Each char becomes two bytes in the chosen order, e.g. 'A' (0x0041) is 00 41 big-endian and
     * 41 00 little-endian; all 2 * len bytes go to the stream in one write.
     */
    public final void writeChars(char[] c, int off, int len) throws Exception {
        // the chars are taken starting at index off
        if (len < 0 || len > c.length)
            throw new IndexOutOfBoundsException
                    ("off < 0 || len < 0 || off + len > c.length!");
        byte[] array = new byte[len << 1];
        int index = 0;
        int ch;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < len; i++) {
                ch = c[off + i];
                array[index++] = (byte) (ch >>> 8);
                array[index++] = (byte) ch;
            }
        } else {
            for (int i = 0; i < len; i++) {
                ch = c[off + i];
                array[index++] = (byte) ch;
                array[index++] = (byte) (ch >>> 8);
            }
        }
        stream.write(array, 0, len << 1);
    }

    /**
     * Any exception from the stream, checked or not, is rethrown wrapped in an IOException, which
     * lets this method declare only IOException.
     */
    public final void write(byte[] buf, int off, int len) throws IOException {
        try {
            stream.write(buf, off, len);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Same layout as writeChars, with each short split high byte first for BIG_ENDIAN and low byte
     * first otherwise; >>> on the sign-extended short still gives the right high byte after the
     * cast.
     */
    public final void writeShorts(short[] s, int off, int len) throws Exception {
        // the values are taken starting at index off
        if (len < 0 || len > s.length)
            throw new IndexOutOfBoundsException
                    ("off < 0 || len < 0 || off + len > s.length!");
        byte[] array = new byte[len << 1];
        int index = 0;
        short ns;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < len; i++) {
                ns = s[off + i];
                array[index++] = (byte) (ns >>> 8);
                array[index++] = (byte) ns;
            }
        } else {
            for (int i = 0; i < len; i++) {
                ns = s[off + i];
                array[index++] = (byte) ns;
                array[index++] = (byte) (ns >>> 8);
            }
        }
        stream.write(array, 0, len << 1);
    }

    /**
     * Four bytes per int: 0x01020304 is written 01 02 03 04 big-endian and 04 03 02 01
     * little-endian, in one stream write of len * 4 bytes.
     */
    public final void writeInts(int[] i, int off, int len) throws Exception {
        // the values are taken starting at index off
        if (len < 0 || len > i.length)
            throw new IndexOutOfBoundsException
                    ("off < 0 || len < 0 || off + len > i.length!");
        byte[] array = new byte[len << 2];
        int index = 0;
        int ni;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int j = 0; j < len; j++) {
                ni = i[off + j];
                array[index++] = (byte) (ni >>> 24);
                array[index++] = (byte) (ni >>> 16);
                array[index++] = (byte) (ni >>> 8);
                array[index++] = (byte) ni;
            }
        } else {
            for (int j = 0; j < len; j++) {
                ni = i[off + j];
                array[index++] = (byte) ni;
                array[index++] = (byte) (ni >>> 8);
                array[index++] = (byte) (ni >>> 16);
                array[index++] = (byte) (ni >>> 24);
            }
        }
        stream.write(array, 0, len << 2);
    }

    /**
     * Each float is written as its raw IEEE 754 bits from floatToIntBits, so 1.0f (0x3F800000)
     * becomes 3F 80 00 00 big-endian and 00 00 80 3F little-endian.
     */
    public final void writeFloats(float[] f, int off, int len) throws Exception {
        // the values are taken starting at index off
        if (len < 0 || len > f.length)
            throw new IndexOutOfBoundsException
                    ("off < 0 || len < 0 || off + len > f.length!");
        byte[] array = new byte[len << 2];
        int index = 0;
        int nf;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < len; i++) {
                nf = Float.floatToIntBits(f[off + i]);
                array[index++] = (byte) (nf >>> 24);
                array[index++] = (byte) (nf >>> 16);
                array[index++] = (byte) (nf >>> 8);
                array[index++] = (byte) nf;
            }
        } else {
            for (int i = 0; i < len; i++) {
                nf = Float.floatToIntBits(f[off + i]);
                array[index++] = (byte) nf;
                array[index++] = (byte) (nf >>> 8);
                array[index++] = (byte) (nf >>> 16);
                array[index++] = (byte) (nf >>> 24);
            }
        }
        stream.write(array, 0, len << 2);
    }

    /**
     * Eight bytes per value from doubleToLongBits, most significant first for BIG_ENDIAN and least
     * significant first otherwise; the buffer holds len << 3 bytes.
     */
    public final void writeDoubles(double[] d, int off, int len) throws Exception {
        // the values are taken starting at index off
        if (len < 0 || len > d.length)
            throw new IndexOutOfBoundsException
                    ("off < 0 || len < 0 || off + len > d.length!");
        byte[] array = new byte[len << 3];
        int index = 0;
        long nd;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < len; i++) {
                nd = Double.doubleToLongBits(d[off + i]);
                array[index++] = (byte) (nd >>> 56);
                array[index++] = (byte) (nd >>> 48);
                array[index++] = (byte) (nd >>> 40);
                array[index++] = (byte) (nd >>> 32);
                array[index++] = (byte) (nd >>> 24);
                array[index++] = (byte) (nd >>> 16);
                array[index++] = (byte) (nd >>> 8);
                array[index++] = (byte) nd;
            }
        } else {
            for (int i = 0; i < len; i++) {
                nd = Double.doubleToLongBits(d[off + i]);
                array[index++] = (byte) nd;
                array[index++] = (byte) (nd >>> 8);
                array[index++] = (byte) (nd >>> 16);
                array[index++] = (byte) (nd >>> 24);
                array[index++] = (byte) (nd >>> 32);
                array[index++] = (byte) (nd >>> 40);
                array[index++] = (byte) (nd >>> 48);
                array[index++] = (byte) (nd >>> 56);
            }
        }
        stream.write(array, 0, len << 3);
    }

    /**
     * Returns the shared stream itself, so writes made through it move the same position this
     * writer writes at.
     */
    public final DataStream getStream() {
        return stream;
    }
}
