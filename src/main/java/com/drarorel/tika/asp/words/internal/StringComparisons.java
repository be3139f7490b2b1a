package com.drarorel.tika.asp.words.internal;

/**
 * The comparison codes that MessageFormatter's comparing methods take: culture or ordinal, and
 * the odd codes ignore case.
 */
public final class StringComparisons {
    private StringComparisons() {
    }

    public static final int CURRENT_CULTURE = 0;
    public static final int CURRENT_CULTURE_IGNORE_CASE = 1;
    public static final int INVARIANT_CULTURE = 2;
    public static final int INVARIANT_CULTURE_IGNORE_CASE = 3;
    public static final int ORDINAL = 4;
    public static final int ORDINAL_IGNORE_CASE = 5;
}
