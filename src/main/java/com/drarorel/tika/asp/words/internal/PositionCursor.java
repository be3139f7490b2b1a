/*
 * Tracks an index into a PositionMap, reading positions through the map on each call, and never
 * moves more than one slot beyond the last entry.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A cursor on the entries of a PositionMap, moving forward one entry at a time.
 */
public final class PositionCursor
{
    PositionCursor(PositionMap map, int index)
    {
        this.map = map;
        this.index = index;
    }

    /**
     * The index of the current entry.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * The position of the current entry; Integer.MAX_VALUE once the cursor is past the last entry,
     * so it matches no position.
     */
    public int getPosition()
    {
        return index < map.getCount() ? map.getPosition(index) : Integer.MAX_VALUE;
    }

    /**
     * Whether the current entry is the last one (or the cursor is past it).
     */
    public boolean isLast()
    {
        // On an empty map the count minus one is -1, so a cursor there already counts as last.
        return index >= map.getCount() - 1;
    }

    public void moveNext()
    {
        // Stops at the count, so repeated calls leave the cursor just past the end instead of
        // running on.
        if (index < map.getCount())
            index++;
    }

    private final PositionMap map;
    private int index;
}
