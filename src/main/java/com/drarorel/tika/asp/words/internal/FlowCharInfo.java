package com.drarorel.tika.asp.words.internal;

/**
 * One character of a value split for bidi layout, as a level adjuster (Applier) sees it: its bidi
 * character type and its embedding level. An adjuster may give a character the level of its
 * neighbours (FieldTextInserter does so for types 3 and 6).
 */
public final class FlowCharInfo
{
    public FlowCharInfo(int charType, int level)
    {
        this.charType = charType;
        this.level = level;
    }

    /** The bidi character type. */
    public int getCharType()
    {
        return charType;
    }

    /** The embedding level (even left to right, odd right to left). */
    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    private final int charType;
    private int level;
}
