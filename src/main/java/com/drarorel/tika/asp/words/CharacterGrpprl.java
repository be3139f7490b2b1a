/*
 * Wraps a byte run stored behind a caller-chosen length prefix of one byte or 16 bits. read
 * consumes the prefix and then the data, writeTo emits the same prefix and data, and computeSize
 * counts them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

class CharacterGrpprl extends ByteData implements FkpEntry {
    CharacterGrpprl() {
    }

    // The length prefix is a single byte when useByteLength is set, otherwise a 16-bit value.
    static CharacterGrpprl read(BinaryReader reader, boolean useByteLength) throws Exception {
        int length = 0;
        if (useByteLength) {
            // Masking with 0xff keeps lengths 128 to 255 positive instead of sign-extended.
            length = reader.readByte() & 0xff;
        } else {
            length = (int) reader.readUInt16();
        }
        byte data[] = reader.readBytes(length);
        return new CharacterGrpprl(data);
    }

    CharacterGrpprl(byte data[]) {
        super(data);
    }

    @Override
    public final void writeTo(LittleEndianWriter writer, boolean useByteLength) throws Exception {
        if (useByteLength) {
            writer.writeByte((byte) super.getData().length);
        } else {
            writer.writeShort((short) super.getData().length);
        }
        writer.writeBytes(super.getData());
    }

    @Override
    public final int computeSize(boolean useByteLength) {
        // Empty data counts as 0. For 5 bytes, a byte prefix gives 1 + 5 = 6 and a 16-bit prefix
        // gives 2 + 5 = 7.
        if (super.getData().length == 0) {
            return 0;
        } else {
            return (useByteLength ? 1 : 2) + super.getData().length;
        }
    }
}
