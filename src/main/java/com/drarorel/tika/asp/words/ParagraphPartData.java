package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * Entries are read as ShapePosition (the 26-byte shape anchor record); 26 goes to ObjectList.
 */
final class ParagraphPartData extends ObjectList<ShapePosition> {

    ParagraphPartData() {
        super(26);
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new ShapePosition(reader);
    }
}
