package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * Entries are read as RunInfo; 6 goes to ObjectList.
 */
final class RunList extends ObjectList<RunInfo> {

    RunList() {
        super(6);
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new RunInfo(reader);
    }
}
