/*
 * An ObjectList of NoteFlag entries, passing 2 to the base constructor and reading each with
 * NoteFlag's reader constructor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class NoteRefList extends ObjectList<NoteFlag> {

    NoteRefList() {
        super(2);
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new NoteFlag(reader);
    }
}
