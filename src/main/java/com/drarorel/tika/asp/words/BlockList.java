package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * Entries are read as BlockInfo; 4 goes to ObjectList.
 */
final class BlockList extends ObjectList<BlockInfo> {

    BlockList() {
        super(4);
    }

    /**
     * Adds a range starting at cp with its item and returns the item's index. Ranges are added in
     * document order, so the new one is the last.
     */
    final int insert(int cp, BlockInfo item) {
        add(cp, item);
        return getCount() - 1;
    }

    @Override
    protected final ListEntry readEntry(BinaryReader reader) throws Exception {
        return new BlockInfo(reader);
    }
}
