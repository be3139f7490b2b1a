/*
 * Reads primitive values from an InputSource in a byte order fixed at construction. Only one of
 * two readers is created, and each read method picks its branch by testing whether the big-endian
 * one is non-null. Unsigned reads mask the signed results, and floats and doubles are rebuilt from
 * raw bits. Position, seek and skip act on the shared stream, which is the same cursor the readers
 * advance.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.EOFException;
import java.nio.ByteOrder;

public final class ByteOrderReader {
    private BigEndianReader bigEndianReader;
    private BinaryReader littleEndianReader;
    private InputSource stream;

    public ByteOrderReader(ByteOrder byteOrder, InputSource stream1) {
        stream = stream1;
        // Any order other than BIG_ENDIAN, including null, selects little-endian.
        if (byteOrder == ByteOrder.BIG_ENDIAN)
            bigEndianReader = new BigEndianReader(stream);
        else
            littleEndianReader = new BinaryReader(stream);
    }

    public final long readUnsignedInt() throws Exception {
        long ret = 0;
        if (bigEndianReader != null) {
            ret = (long) bigEndianReader.readInt();
        } else {
            ret = littleEndianReader.readInt32();
        }
        // Masking undoes sign extension, so four bytes read as -2 become 4294967294.
        return ret & 0xFFFFFFFFL;
    }

    public final int readUnsignedShort() throws Exception {
        int ret = 0;
        if (bigEndianReader != null) {
            ret = bigEndianReader.readShort();
        } else {
            ret = littleEndianReader.readInt16();
        }
        // A short of -1 becomes 65535, so the result lies in 0 to 65535.
        ret = (ret & 0xffff);
        return ret;
    }

    public final void readFully(byte[] b) throws Exception {

        readFully(b, 0, b.length);
    }

    public final void readFully(byte[] b, int off, int len) throws Exception {

        // The OR is negative if any term is, which rejects a negative off or len, a range past
        // b.length, or an overflowing off plus len in one test; off 2, len 5 and b.length 6 give
        // -1.
        if (((off | len | (b.length - (len + off)) | (off + len)) < 0)) {
            throw new IndexOutOfBoundsException("off < 0 || len < 0 || off + len > b.length!");
        }
        while (len > 0) {
            int v = read(b, off, len);
            // A short read advances off and shrinks len so the loop asks for the rest; -1 means
            // the data ended first.
            if (v == -1)
                throw new EOFException();
            off += v;
            len -= v;
        }
    }

    public final short readShort() throws Exception {
        short ret = 0;
        if (bigEndianReader != null) {
            ret = bigEndianReader.readShort();
        } else {
            ret = littleEndianReader.readInt16();
        }
        return ret;
    }

    public final int readInt() throws Exception {
        int ret = 0;
        if (bigEndianReader != null) {
            ret = bigEndianReader.readInt();
        } else {
            ret = littleEndianReader.readInt32();
        }
        return ret;
    }

    public final float readFloat() throws Exception {
        float ret = 0;
        if (bigEndianReader != null) {
            ret = Float.intBitsToFloat(bigEndianReader.readInt());
        } else {
            ret = Float.intBitsToFloat(littleEndianReader.readInt32());
        }
        return ret;
    }

    public final double readDouble() throws Exception {

        double ret = 0;
        if (bigEndianReader != null) {
            // the big-endian reader has no 64-bit read, so combine two 32-bit reads
            long high = bigEndianReader.readInt() & 0xFFFFFFFFL;
            // The low word is masked too, because a sign-extended value would set every upper bit
            // in the OR.
            long low = bigEndianReader.readInt() & 0xFFFFFFFFL;
            ret = Double.longBitsToDouble((high << 32) | low);
        } else {
            ret = Double.longBitsToDouble(littleEndianReader.readInt64());
        }
        return ret;
    }

    public final int read(byte[] b, int off, int len) throws Exception {
        int num;

        if (bigEndianReader != null) {
            num = bigEndianReader.read(b, off, len);
        } else {
            num = littleEndianReader.read(b, off, len);
        }
        return num;
    }

    public final long getPosition() throws Exception {
        return stream.position();
    }

    public final void seekTo(long offset) throws Exception {
        stream.setPosition(offset);
    }

    /**
     * The target is the current position plus bytes, so a negative count gives an earlier
     * position.
     */
    public final void skipBytes(int bytes) throws Exception {
        long pos = stream.position();
        stream.setPosition(pos + bytes);
    }

}
