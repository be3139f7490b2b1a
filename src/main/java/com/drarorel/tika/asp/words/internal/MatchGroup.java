/*
 * Holds one regex group's captured text, its start index and whether it matched.
 */
package com.drarorel.tika.asp.words.internal;

public final class MatchGroup
{
    public MatchGroup(String value, int index, boolean matched)
    {
        this.value = value;
        this.index = index;
        this.matched = matched;
    }

    public final boolean isMatched()
    {
        return matched;
    }

    public final String getValue()
    {
        return value;
    }

    public final int getIndex()
    {
        return index;
    }

    public final int getLength()
    {
        return value.length();
    }

    private boolean matched;
    private String value;
    private int index;

    /**
     * Shared result for a missing group: empty value, index 0, not matched, length 0.
     */
    static MatchGroup EMPTY = new MatchGroup("", 0, false);
}
