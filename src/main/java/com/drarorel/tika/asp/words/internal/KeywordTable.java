/*
 * Builds a keyword-to-position map once in the constructor and answers every lookup from it;
 * nothing changes the map after construction.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

/**
 * A fixed list of keywords that maps each keyword to its position in the list, so that parsers
 * can switch on the position. Matching is exact and case-sensitive; a keyword given twice keeps
 * its first position.
 */
public final class KeywordTable {
    private final HashMap<String, Integer> positions;

    public KeywordTable(String... keywords) {
        // Twice the keyword count keeps the map below its default load factor, so it never resizes
        // while it is filled.
        positions = new HashMap<>(keywords.length * 2);
        for (int i = 0; i < keywords.length; i++) {
            positions.putIfAbsent(keywords[i], i);
        }
    }

    /** The position of the keyword in the list, or -1 for a null or unlisted one. */
    public int indexOf(String keyword) {
        Integer position = keyword == null ? null : positions.get(keyword);
        return position == null ? -1 : position;
    }
}
