/*
 * Keeps one unsigned 16-bit value per string entry and discards the strings. Reading goes through
 * readAll, and writing goes through the inherited write with 8 bytes of entry data each.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class IntegerRecordList extends StringRecordBase {
    final int get(int index) { return values.get(index); }
    final void add(int num) { values.add(num); }
    final int getCount() { return values.getCount(); }

    /**
     * Does nothing for a zero-size part; otherwise it seeks to the part's start, since readAll
     * reads from the current position.
     */
    final void readFrom(BinaryReader reader, PartRef ref) throws Exception {
        if (ref.second == 0)
            return;
        reader.getBaseStream().setPosition(ref.first);
        readAll(reader);
    }

    @Override
    protected final void readItem(String s, BinaryReader r)
            throws Exception {
        // Masking keeps the value within 0 to 65535; the remaining 6 bytes of the entry are
        // skipped.
        int item = r.readUInt16() & 0xffff;
        values.add(item);
        r.readUInt16();   // skip word
        r.readInt32(); // skip doubleword
    }

    @Override
    protected final int getEntryCount() {
        return values.getCount();
    }

    @Override
    protected final int getEntrySize() { return 8; }

    /**
     * Writes five 16-bit words per value with no string prefix; the value is cast to short, so
     * 70000 would be stored as 4464.
     */
    @Override
    protected final void writeItems(LittleEndianWriter w) throws Exception {
        for (int i = 0; i < values.getCount(); i++) {
            w.writeShort((short)0);
            w.writeShort((short)values.get(i));
            w.writeShort((short)1);
            w.writeShort((short)0);
            w.writeShort((short)0);
        }
    }

    private IntList2 values = new IntList2();
}
