/*
 * Maps a vertical offset into a cell or box to one of the status codes ElementLocator expects, by
 * comparing it only with the element's height. Both status methods share one rule in statusOf, and
 * getLimit pairs a box's locked flag with its bottom edge.
 */
package com.drarorel.tika.asp.words;

/**
 * Where a vertical position falls in a laid-out element, for ElementLocator. The offset passed in
 * is relative to the element's top. Statuses: 1 the whole element lies above the position (it
 * fits), 2 the element starts at or after the position (nothing of it fits), 5 the position falls
 * inside the element (it is cut there), 9 the element is locked (see getLimit). ElementLocator
 * itself reports 0 for an element without layout and 3 for status 1 found on an earlier box.
 */
final class ElementPositionUtil
{
    private ElementPositionUtil()
    {
    }

    /**
     * The status of a position in a line cell. A cell cannot be cut, so when cutting is not
     * allowed (allowCut false) a position inside it counts as before it.
     */
    static int getFieldStatus(LineNode cell, int offset, boolean allowCut) throws Exception
    {
        return statusOf(offset, cell.getHeight(), allowCut);
    }

    /** The status of a position in a box (a table cell box). */
    static int getBoxStatus(BoxLayout box, int offset, boolean allowCut) throws Exception
    {
        return statusOf(offset, box.getHeight(), allowCut);
    }

    /**
     * The lowest position that can be located in the box: its bottom edge. The limit is enabled
     * (the box is not searched, status 9) when the box's layout settings are locked, so its parts
     * stay where they are.
     */
    static FlagValue getLimit(BoxLayout box) throws Exception
    {
        return new FlagValue(box.getSettings().isLocked(), box.getBottom());
    }

    private static int statusOf(int offset, int height, boolean allowCut)
    {
        // Checked first, so an offset of 0 gives 2 even for an element of height 0. With height
        // 100: offset 0 gives 2, 150 gives 1, and 40 gives 5 when cutting is allowed and 2
        // otherwise.
        if (offset <= 0)
            return 2;
        if (offset >= height)
            return 1;
        return allowCut ? 5 : 2;
    }
}
