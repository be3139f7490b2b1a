package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * Entries are read as BlockInfo; 4 goes to ObjectList.
 */
final class BlockList extends ObjectList<BlockInfo> {

    BlockList() {
        super(4);
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new BlockInfo(reader);
    }
}
