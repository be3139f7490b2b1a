/*
 * A list of SheetRecord entries built through readEntry; readRecords and writeRecords then move
 * each entry's tail in a separate pass.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class BorderRecordList extends ObjectList<SheetRecord> {

    BorderRecordList() {
        super(0x1E);
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new SheetRecord(reader);
    }

    final void readRecords(BinaryReader reader, int startingOffset, int entriesCount) throws Exception {
        // Tails are read in list order from startingOffset.
        reader.getBaseStream().setPosition(startingOffset);
        // entriesCount / 18 tails are read, e.g. 36 gives 2, so the list must already hold that
        // many entries.
        int count = entriesCount / 18;
        for (int i = 0; i < count; i++) {
            get(i).readTail(reader);
        }
    }

    final int writeRecords(LittleEndianWriter writer) throws Exception {
        int startingOffset = (int) writer.getBaseStream().position();
        for (int i = 0; i < getCount(); i++) {
            get(i).writeTail(writer);
        }
        // Returns the number of bytes written, measured by stream position.
        return (int) writer.getBaseStream().position() - startingOffset;
    }
}
