package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * Entries are read as StyleRecord; 26 goes to ObjectList.
 */
final class ParagraphPartData extends ObjectList<StyleRecord> {

    ParagraphPartData() {
        super(26);
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new StyleRecord(reader);
    }
}
