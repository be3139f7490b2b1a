/*
 * A stateless helper whose one test checks only membership in 0 to 4.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Tests on shape line styles (ShapeLineStyle values: 0 single, 1 double, 2 thick-thin,
 * 3 thin-thick, 4 triple).
 */
public final class LineStyleUtil
{
    private LineStyleUtil()
    {
    }

    /**
     * True for a line style that draws a line: each of the single and compound styles. A value
     * outside them (an unknown style read from a file) draws nothing.
     */
    public static boolean isVisibleStyle(int lineStyle)
    {
        switch (lineStyle)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return true;
            // Negative values and anything above 4 fall through to here, so they count as drawing
            // nothing.
            default:
                return false;
        }
    }
}
