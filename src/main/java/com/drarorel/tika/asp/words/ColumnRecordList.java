/*
 * An ObjectList of TableWidthInfo entries, passing 12 to the base constructor and reading each
 * with TableWidthInfo's reader constructor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class ColumnRecordList extends ObjectList<TableWidthInfo> {

    ColumnRecordList() {
        super(12);
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new TableWidthInfo(reader);
    }
}
