package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * Entries are read as RunInfo; 6 goes to ObjectList.
 */
final class RunList extends ObjectList<RunInfo> {

    RunList() {
        super(6);
    }

    /**
     * Adds a range starting at cp with its item and returns the item's index. Smart tags are added
     * in document order, so the new one is the last.
     */
    final int insert(int cp, RunInfo item) {
        add(cp, item);
        return getCount() - 1;
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new RunInfo(reader);
    }
}
