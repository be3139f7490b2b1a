/*
 * Immutable result of BidiReorderer: the text of one piece together with the index of its source
 * run, the resolved level, the character kind and whether it is Hebrew. Callers map a segment back
 * to its styling through the run index and choose drawing direction from the level.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A piece of text with one resolved bidi embedding level, cut from one input run.
 * <p>
 * The kind is the bidi character class of the piece as Character.getDirectionality reports it
 * (0 left-to-right, 1 right-to-left, 2 Arabic letter, 3 European number, 6 Arabic number, and so
 * on), taken from its first strong or numeric character.
 */
public final class BidiSegment
{
    private final int runIndex;
    private final String text;
    private final int level;
    /**
     * One of the Character.DIRECTIONALITY_ values, with the number rules of BidiReorderer already
     * applied, so a '%' after a digit reports as a European number.
     */
    private final int kind;
    private final boolean hebrew;

    public BidiSegment(int runIndex, String text, int level, int kind, boolean hebrew)
    {
        this.runIndex = runIndex;
        this.text = text;
        this.level = level;
        this.kind = kind;
        this.hebrew = hebrew;
    }

    /**
     * Index of the input run the text was cut from.
     */
    public int getRunIndex()
    {
        return runIndex;
    }

    public String getText()
    {
        return text;
    }

    /**
     * The resolved embedding level; odd levels are right-to-left.
     */
    public int getLevel()
    {
        return level;
    }

    /**
     * True for an odd level: the text runs right to left and is shown reversed.
     */
    public boolean isRightToLeft()
    {
        return (level & 1) != 0;
    }

    public int getKind()
    {
        return kind;
    }

    /**
     * True for right-to-left text that came from visually ordered (ISO-8859-8) input, which is
     * Hebrew by definition.
     */
    public boolean isHebrew()
    {
        return hebrew;
    }

    @Override
    public String toString()
    {
        // Example: run 2, level 1, kind 1 and text "abc" give "[2, 1, 1] abc".
        return "[" + runIndex + ", " + level + ", " + kind + "] " + text;
    }
}
