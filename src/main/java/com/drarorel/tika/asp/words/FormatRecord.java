/*
 * Holds a type byte, four flags and three 16-bit dimensions, read and written in one layout: type,
 * flag byte, then width, height and depth.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class FormatRecord {

    int type;

    boolean visible;
    private boolean locked;
    private boolean readOnly;
    private boolean hidden;

    int width;
    int height;
    int depth;

    /**
     * Leaves every field zero or false.
     */
    FormatRecord() {

    }

    FormatRecord(BinaryReader reader) throws Exception {
        type = reader.readByte() & 0xFF;
        // Bits 0 to 3 carry visible, locked, readOnly and hidden; higher bits are dropped on read,
        // so writeTo writes them back as zero.
        int b = reader.readByte() & 0xFF;
        visible = ((b & 0x01) != 0);
        locked = ((b & 0x02) != 0);
        readOnly = ((b & 0x04) != 0);
        hidden = ((b & 0x08) != 0);
        width = reader.readUInt16();
        height = reader.readUInt16();
        depth = reader.readUInt16();
    }

    final void writeTo(LittleEndianWriter writer) throws Exception {
        writer.writeByte((byte) type);

        int b = 0;
        b |= visible ? 1 : 0;
        b |= locked ? 2 : 0;
        b |= readOnly ? 4 : 0;
        b |= hidden ? 8 : 0;
        writer.writeByte((byte) b);

        // The short cast keeps the low 16 bits, so values read as unsigned 0 to 65535 round-trip.
        writer.writeShort((short) width);
        writer.writeShort((short) height);
        writer.writeShort((short) depth);
    }
}
