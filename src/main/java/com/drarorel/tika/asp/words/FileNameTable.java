/*
 * A string-record table of NameTableEntry items that the StringRecordBase hooks read and write,
 * each entry stored as its name followed by its own fields. findById searches the list for the id
 * packed by addEntry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.ArrayList;

final class FileNameTable extends StringRecordBase {
    final String findById(int id) {
        // Ids are matched against the entry id; an unknown id gives "".
        for (NameTableEntry entry : entries) {
            if (entry.id == id)
                return entry.name;
        }
        return "";
    }

    final int addEntry(int index, String builtinName) {
        NameTableEntry se = new NameTableEntry();
        // The low 4 bits hold index, the rest the entry position: index 3 as the sixth entry gives
        // 3 | 5 << 4 = 83. An index above 15 overlaps the position bits.
        se.id = index | entries.size() << 4;
        se.lineSpacing = 0xff;
        se.name = builtinName;
        // The position part comes from entries.size() before this entry is added, so positions
        // count from 0 in the order entries are added.
        NodeUtils.addItem(entries, se);
        return se.id;
    }

    @Override
    protected final void readItem(String s, BinaryReader r)
        throws Exception {
        NameTableEntry entry = new NameTableEntry(s, r);
        NodeUtils.addItem(entries, entry);
    }

    @Override
    protected final int getEntryCount() {
        // The count comes from the list itself, so entries that were read and entries that were
        // added are counted alike.
        return entries.size();
    }

    @Override
    protected final int getEntrySize() {
        return 8;
    }

    @Override
    protected final void writeItems(LittleEndianWriter w) throws Exception {
        // Entries are written in list order, each name just before the entry's own fields.
        for (NameTableEntry entry : entries) {
            writeString(entry.name, w);
            entry.write(w);
        }
    }

    private ArrayList<NameTableEntry> entries = new ArrayList<NameTableEntry>();
}
