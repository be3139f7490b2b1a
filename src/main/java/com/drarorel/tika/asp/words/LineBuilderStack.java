package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Output text kept as a list of lines, each a StringBuilder, with a current line. Writers append
 * to the current line, move down with advance and jump back with setIndex, so several columns can
 * be filled side by side. Delimiters remember the index of the line they were written to, so
 * earlier lines can still be edited.
 */
final class LineBuilderStack
{
    /**
     * The current line, started (with any lines before it) when it does not exist yet.
     */
    final StringBuilder ensureCurrentBuilder()
    {
        // Every missing line up to the index is added. For example, index 3 with one line so far
        // adds three empty builders, giving four lines.
        while (this.builders.size() <= this.index)
        {
            this.builders.add(new StringBuilder());
        }

        return this.builders.get(this.index);
    }

    /**
     * The index of the current line.
     */
    final int getIndex()
    {
        return this.index;
    }

    /**
     * Makes the line at the given index current; it is started when first written to.
     */
    final void setIndex(int value)
    {
        // Only negative values are rejected; there is no upper bound, because the lines up to a
        // larger index are created on the next write.
        if (value < 0)
        {
            throw new IllegalArgumentException("value");
        }
        this.index = value;
    }

    /**
     * Moves to the next line.
     */
    final void advance()
    {
        // Advancing does not create the line; it appears on the next ensureCurrentBuilder call.
        this.index++;
    }

    final StringBuilder getBuilder(int index)
    {
        // Unlike ensureCurrentBuilder, this does not create lines, so an index that has not been
        // written to yet throws IndexOutOfBoundsException.
        return this.builders.get(index);
    }

    final int getCount()
    {
        return this.builders.size();
    }

    /**
     * The length of the longest line.
     */
    final int getMaxLength()
    {
        int max = 0;
        for (StringBuilder builder : this.builders)
        {
            max = Math.max(max, builder.length());
        }

        return max;
    }

    final void clear()
    {
        this.builders.clear();
        // The index is reset together with the lines, so the next write starts a new first line.
        this.index = 0;
    }

    /**
     * The lines, in order, each ended by a line break.
     */
    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        for (StringBuilder builder : this.builders)
        {
            // Every line gets a trailing line break, the last one too; a stack with no lines gives
            // an empty string.
            result.append(builder).append('\n');
        }

        return result.toString();
    }

    private final ArrayList<StringBuilder> builders = new ArrayList<StringBuilder>();
    private int index;
}
