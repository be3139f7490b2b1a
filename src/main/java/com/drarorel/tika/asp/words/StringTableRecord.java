/*
 * Loads an AuthorList from a counted string table through readSection. Each string carries 2
 * trailing bytes, skipped on read and written as zero, which matches the entry size of 2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class StringTableRecord extends StringRecordBase {
    final AuthorList getStrings() {
        return strings;
    }

    final void readFrom(BinaryReader reader, PartRef ref) throws Exception {
        readSection(reader, ref.first, ref.second);
    }

    @Override
    protected final void readItem(String s, BinaryReader r) throws Exception {
        strings.add(s);
        r.readUInt16(); // skip waste bytes
    }

    @Override
    protected final int getEntryCount() { return strings.getCount(); }
    @Override
    protected final int getEntrySize() { return 2; }

    @Override
    protected final void writeItems(LittleEndianWriter w) throws Exception {
        for (int i = 0; i < strings.getCount(); i++) {
            writeString(strings.get(i), w);
            w.writeShort((short)0); // write waste bytes
        }
    }

    private AuthorList strings = new AuthorList(false);
}
