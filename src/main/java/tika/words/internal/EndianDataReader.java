package tika.words.internal;

import java.io.EOFException;
import java.nio.ByteOrder;

/**
 * Exposes short and int in endian specified manner
 */
public final class EndianDataReader {

    /**
     * Exactly one of the two readers is non-null, and every read method tests bigEndianReader to
     * pick the byte order.
     */
    private ReadStream littleEndianReader;
    private BigEndianReader bigEndianReader;
    private DataStream stream;

    /**
     * Construct an EndianDataReader with specified I/O stream using endianess type.
     *
     * @param byteOrder byteOrder
     * @param stream    The I/O stream.
     */
    public EndianDataReader(ByteOrder byteOrder, DataStream stream) {
        this.stream = stream;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            bigEndianReader = new BigEndianReader(stream);
        } else {
            littleEndianReader = new ReadStream(stream);
        }
    }

    /**
     * Reads an integer value from stream
     *
     * @return UINT value
     * @throws Exception
     */
    public final long readUnsignedInt() throws Exception {
        long readInt;
        if (bigEndianReader != null) {
            readInt = bigEndianReader.readInt();
        } else {
            readInt = littleEndianReader.readInt();
        }
        // Masking after widening drops the sign, so an int of -1 comes back as 4294967295.
        return readInt & 0xffFFffFFl;
    }

    /**
     * Reads an short value from stream
     *
     * @return unsigned short value
     * @throws Exception
     */

    public final int readUnsignedShort() throws Exception {
        short readShort;
        if (bigEndianReader != null) {
            readShort = bigEndianReader.readShort();
        } else {
            readShort = littleEndianReader.readShort();
        }
        // A short of -1 comes back as 65535.
        return readShort & 0xFFFF;
    }

    public final void readFully(byte[] b) throws Exception {
        readFully(b, 0, b.length);
    }

    public final void readFully(byte[] b, int off, int len) throws Exception {
        // The off + len < 0 test catches int overflow when off and len are both large.
        if (off < 0 || len < 0 || off + len > b.length || off + len < 0)
            throw new IndexOutOfBoundsException
                    ("off < 0 || len < 0 || off + len > b.length!");
        int n;
        // read is called repeatedly until len bytes are in b, since one call may deliver fewer.
        // Reaching the end first raises EOFException.
        while (len > 0) {
            n = read(b, off, len);
            if (n == -1) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
    }

    /**
     * Reads a short value from the stream.
     *
     * @return The short from the stream.
     * @throws Exception
     */
    public final short readShort() throws Exception {
        short data;
        if (bigEndianReader != null) {
            data = bigEndianReader.readShort();
        } else {
            data = littleEndianReader.readShort();
        }
        return data;
    }

    /**
     * Reads an integer value from the stream.
     *
     * @return The integer from the stream.
     * @throws Exception
     */
    public final int readInt() throws Exception {
        int data;
        if (bigEndianReader != null) {
            data = bigEndianReader.readInt();
        } else {
            data = littleEndianReader.readInt();
        }
        return data;
    }

    /**
     * Read float from the stream
     *
     * @return float value
     * @throws Exception
     */
    public final float readFloat() throws Exception {
        float data;
        if (bigEndianReader != null) {
            // The big-endian path reads the int bits and converts them, since BigEndianReader
            // offers only int, short and raw byte reads.
            data = Float.intBitsToFloat(bigEndianReader.readInt());
        } else {
            data = littleEndianReader.readFloat();
        }
        return data;
    }

    /**
     * Read double from the stream
     *
     * @return double value
     * @throws Exception
     */
    public final double readDouble() throws Exception {
        double data;
        if (bigEndianReader != null) {
            // big-endian: the high 32 bits come first
            long high = bigEndianReader.readInt() & 0xffffffffL;
            // Masking low keeps its sign extension from overwriting the high word. High 0x3FF00000
            // and low 0 give 1.0.
            long low = bigEndianReader.readInt() & 0xffffffffL;
            data = Double.longBitsToDouble(high << 32 | low);
        } else {
            data = littleEndianReader.readDouble();
        }
        return data;
    }

    /**
     * Reads up to len bytes of data from the stream.
     *
     * @return The number of bytes read, or -1.
     * @throws Exception
     */
    public final int read(byte b[], int off, int len) throws Exception {
        int data;
        if (bigEndianReader != null) {
            data = bigEndianReader.read(b, off, len);
        } else {
            data = littleEndianReader.read(b, off, len);
        }
        return data;
    }

    public final long getPosition() throws Exception {
        return stream.getPosition();
    }

    /**
     * Seek the stream to the specified position.
     *
     * @param offset The position to seek to.
     * @throws Exception
     */
    public final void seekTo(long offset) throws Exception {
        stream.setPosition(offset);
    }

    /**
     * Skips an amount of data.
     *
     * @param skip The amount of data to skip.
     * @throws Exception
     */
    public final void skipBytes(int skip) throws Exception {
        // Moves the position without reading anything, and a negative skip moves backwards.
        stream.setPosition(stream.getPosition() + skip);
    }
}
