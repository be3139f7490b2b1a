/*
 * An ObjectList of ShortPairRecord entries, passing 4 to the base constructor and reading each
 * with ShortPairRecord's reader constructor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class HeaderRecordList extends ObjectList<ShortPairRecord> {

    HeaderRecordList() {
        super(4);
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new ShortPairRecord(reader);
    }
}
