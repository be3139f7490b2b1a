/*
 * Keeps one 32-bit value per string entry and discards the string. Each entry's 10 trailing bytes
 * are a 16-bit word, the kept value, and a further 32-bit value that is dropped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class IntPairRecordList extends StringRecordBase {
    final int get(int index) {
        return values.get(index);
    }
    final void add(int num) { values.add(num); }

    @Override
    protected final void readItem(String s, BinaryReader r) throws Exception {
        r.readUInt16(); // skip word
        int num = r.readInt32();
        values.add(num);
        r.readInt32();
    }

    @Override
    protected final int getEntryCount() {
        return values.getCount();
    }

    @Override
    protected final int getEntrySize() { return 10; }
    
    /**
     * Writes an empty string, then 2 + 4 + 4 = 10 bytes per value, matching getEntrySize; the
     * second 32-bit field is always -1.
     */
    @Override
    protected final void writeItems(LittleEndianWriter w) throws Exception {
        for (int i = 0; i < values.getCount(); i++) {
            writeString("", w);
            w.writeShort((short)256);
            w.writeInt(values.get(i));
            w.writeInt(-1);
        }
    }

    private IntList2 values = new IntList2();
}
