/*
 * Holds a byte array stored after its own length, as a one-byte or two-byte prefix chosen by a
 * flag when read and when written.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

class LengthPrefixedBytes extends ByteData implements FkpEntry {
    LengthPrefixedBytes() {
        super();
    }

    // The length prefix is a single byte or a short, depending on the flag
    static LengthPrefixedBytes read(BinaryReader scanner, boolean byteValueLength) throws Exception {
        // The & 255 reads the one-byte prefix as unsigned, so 0xC8 gives a length of 200 rather
        // than -56.
        byte[] data = scanner.readBytes(byteValueLength ? (scanner.readByte() & 255) : (int) scanner.readInt16());
        return new LengthPrefixedBytes(data);
    }

    LengthPrefixedBytes(byte[] data) {
        super(data);
    }

    @Override
    public final void writeTo(LittleEndianWriter writer, boolean useByteLength) throws Exception {
        // The flag sets the width of the length prefix. It must match the flag used when this data
        // is read back.
        if(useByteLength)
            writer.writeByte((byte) getData().length);
        else
            writer.writeShort((short) getData().length);
        // The data follows the prefix directly.
        writer.writeBytes(getData());
    }

    @Override
    public final int computeSize(boolean useByteLength) {
        // Empty data counts as zero bytes. Otherwise 3 bytes take 4 with a byte prefix and 5 with
        // a short prefix.
        if(getData().length == 0)
            return 0;
        return (useByteLength ? 1 : 2) + getData().length;
    }
}
