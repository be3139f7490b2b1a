/*
 * Looks up entries by position with a binary search over a sorted int array and hands back a
 * cursor for walking onward from the entry found.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The positions (character positions of a text stream) of a sorted table of entries, such as the
 * plex of a binary document: entry i sits at getPosition(i), and several entries may share one
 * position. A PositionCursor walks the entries in order.
 */
public final class PositionMap
{
    /**
     * @param positions the position of each entry, in non-decreasing order
     */
    public PositionMap(int[] positions)
    {
        // The array is kept as given, not copied; null becomes an empty map.
        this.positions = positions == null ? new int[0] : positions;
    }

    public int getCount()
    {
        return positions.length;
    }

    public int getPosition(int index)
    {
        return positions[index];
    }

    /**
     * A cursor on the first entry at the position or after it; past the last entry when there is
     * none.
     */
    public PositionCursor cursorAt(int position)
    {
        int low = 0;
        int high = positions.length;
        // Finds the first index whose position is not less than the one asked for: with positions
        // 0, 5, 5, 9, asking for 5 gives index 1 and asking for 10 gives 4, past the end.
        while (low < high)
        {
            int middle = (low + high) >>> 1;
            if (positions[middle] < position)
                low = middle + 1;
            else
                high = middle;
        }
        return new PositionCursor(this, low);
    }

    private final int[] positions;
}
