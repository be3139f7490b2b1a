/*
 * An ObjectList of TriplePropertyRecord entries, passing 6 to the base constructor and reading
 * each with TriplePropertyRecord's reader constructor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class SectionPartData extends ObjectList<TriplePropertyRecord> {

    SectionPartData() {
        super(6);
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new TriplePropertyRecord(reader);
    }
}
