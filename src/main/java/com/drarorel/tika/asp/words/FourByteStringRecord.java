/*
 * Reads string entries that each carry 4 trailing bytes, keeping the string and discarding the
 * bytes, which matches the entry size of 4. Writing throws UnsupportedOperationException because
 * getEntryCount and writeItems do.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.ArrayList;

final class FourByteStringRecord extends StringRecordBase {
    @Override
    protected final void readItem(String s, BinaryReader reader) throws Exception {
        NodeUtils.addItem(values, s);
        // The four bytes must still be consumed so that the next entry's length prefix is read
        // from the right position.
        reader.readBytes(4);
    }

    @Override
    protected final int getEntryCount() { throw new UnsupportedOperationException(); }
    @Override
    protected final int getEntrySize() { return 4; }
    @Override
    protected final void writeItems(LittleEndianWriter writer) { throw new UnsupportedOperationException(); }

    final int getCount() { return values.size(); }
    final String getString(int index) { return values.get(index); }

    private ArrayList<String> values = new ArrayList<String>();
}
