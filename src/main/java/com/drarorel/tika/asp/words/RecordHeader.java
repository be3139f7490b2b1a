/*
 * Reads and writes a fixed 24-byte header; only the width and height codes are kept, and writing
 * emits constant values for every other field.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class RecordHeader
{
    RecordHeader() { }

    RecordHeader(BinaryReader reader) throws Exception {
        reader.readByte();
        reader.readByte();

        // Masking keeps the 16-bit values unsigned, so a stored -1 reads as 65535 and is written
        // back as the same bits.
        widthCode = reader.readInt16() & 0xFFFF;
        heightCode = reader.readInt16() & 0xFFFF;

        reader.readInt16();

        reader.readInt32();
        reader.readInt32();
        reader.readInt32();
        reader.readInt32();
    }

    final void writeTo(LittleEndianWriter writer) throws Exception {
        writer.writeByte((byte)86);
        writer.writeByte((byte)0);

        writer.writeShort((short)widthCode);
        writer.writeShort((short)heightCode);

        writer.writeShort((short)-1);

        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
    }

    int widthCode;
    int heightCode;
}
