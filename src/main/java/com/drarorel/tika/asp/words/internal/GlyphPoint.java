/*
 * Holds one decoded point of a simple glyph, keeping both its stored delta from the previous point
 * and the running absolute coordinate. A caller can rewrite the outline in either form from it;
 * all fields are set once in the constructor.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A point of a simple glyph outline: the delta it is stored as, the absolute coordinate the deltas
 * add up to, whether it lies on the curve and whether it ends its contour.
 */
final class GlyphPoint
{
    /**
     * The caller supplies both forms: x should be the previous point's x plus deltaX, and likewise
     * for y, but nothing here checks that.
     */
    GlyphPoint(int deltaX, int deltaY, int x, int y, boolean onCurve, boolean endOfContour)
    {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.x = x;
        this.y = y;
        this.onCurve = onCurve;
        this.endOfContour = endOfContour;
    }

    public int getDeltaX()
    {
        return deltaX;
    }

    public int getDeltaY()
    {
        return deltaY;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public boolean isOnCurve()
    {
        return onCurve;
    }

    public boolean isEndOfContour()
    {
        return endOfContour;
    }

    private final int deltaX;
    private final int deltaY;
    private final int x;
    private final int y;
    private final boolean onCurve;
    private final boolean endOfContour;
}
