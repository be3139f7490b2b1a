/*
 * Holds a type code and parallel arrays of integer keys and values. They are read and written in a
 * fixed little-endian binary layout: a 16-bit type, a 16-bit pair count and a third 16-bit field
 * that is ignored on read and written as 0. One 32-bit key and one 32-bit value follow for each
 * pair.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class SmartTagEntry {
    SmartTagEntry(int type, int keyCount) {
        this.type = type;
        this.keys = new int[keyCount];
        this.values = new int[keyCount];
    }
    SmartTagEntry(BinaryReader reader) throws Exception {
        // Masking with 0xffff keeps the 16-bit fields unsigned, so the count ranges from 0 to
        // 65535.
        this.type = reader.readUInt16() & 0xffff;
        int keyCount = reader.readUInt16() & 0xffff;
        this.keys = new int[keyCount];
        this.values = new int[keyCount];
        reader.readUInt16();
        int i = 0;
        while (i < keyCount) {
            this.keys[i] = reader.readInt32();
            this.values[i] = reader.readInt32();
            ++i;
        }
    }
    final void writeTo(LittleEndianWriter writer) throws Exception {
        writer.writeShort((short)this.type);
        // The count comes from keys.length, so values must be at least as long as keys or the loop
        // throws. The short casts keep only the low 16 bits.
        writer.writeShort((short)this.keys.length);
        writer.writeShort((short)0);
        int i = 0;
        while (i < this.keys.length) {
            writer.writeInt(this.keys[i]);
            writer.writeInt(this.values[i]);
            ++i;
        }
    }
    int type;
    int[] keys;
    int[] values;
}
