/*
 * Reads and writes a caller-owned list of strings that have no per-entry data. Each static helper
 * wraps the given list in a new record, so reading appends to that list and writing reads from it.
 * readFrom uses the length-prefixed readRange layout, while readAllFrom and readSectionInto use
 * the counted readSection layout. writeList writes the 16-bit count form.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.ArrayList;

final class StringListRecord extends StringRecordBase {
    private StringListRecord(ArrayList<String> list) {
        this.list = list;
    }

    static void readFrom(BinaryReader reader, 
            PartRef pr, ArrayList<String> list) throws Exception {
        StringListRecord record = new StringListRecord(list);
        record.readRange(reader, pr.first, pr.second);
    }

    static void readAllFrom(BinaryReader reader,
            PartRef pr, ArrayList<String> list) throws Exception {
        readSectionInto(reader, pr.first, pr.second, list);
    }

    static void readSectionInto(BinaryReader reader, 
            int offset, int size, ArrayList<String> list)
            throws Exception {
        StringListRecord record = new StringListRecord(list);
        record.readSection(reader, offset, size);
    }

    /**
     * Returns the number of bytes written, or 0 without writing anything when the list is empty.
     */
    static int writeList(LittleEndianWriter writer, ArrayList<String> list)
            throws Exception {
        StringListRecord record = new StringListRecord(list);
        return record.write(writer, false);
    }


    @Override
    protected final void readItem(String s, BinaryReader r) {
        NodeUtils.addItem(list, s);
    }

    @Override
    protected final int getEntryCount() {
        return list.size();
    }

    /**
     * Zero means entries carry no bytes after the string, which is why readItem reads nothing
     * further from the reader.
     */
    @Override
    protected final int getEntrySize() { return 0; }

    @Override
    protected final void writeItems(LittleEndianWriter w)
            throws Exception {
        for (String s : list)
            writeString(s, w);
    }

    private ArrayList<String> list;
}
