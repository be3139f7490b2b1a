/*
 * Int flag values for MessageFormatter.split: passing 0 keeps every part, and 1 drops the empty
 * ones.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Flags of MessageFormatter.split.
 */
public final class SplitFlags
{
    private SplitFlags()
    {
    }

    /**
     * Every part is kept, empty ones too.
     */
    public static final int NONE = 0;

    /**
     * Empty parts are left out of the result.
     */
    public static final int REMOVE_EMPTY_ENTRIES = 1;
}
