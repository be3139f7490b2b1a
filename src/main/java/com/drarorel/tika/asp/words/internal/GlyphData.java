/*
 * Holds a finished glyph outline in parallel arrays: coordinates, on-curve flags and the inclusive
 * index of each contour's last point.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The outline of a glyph in font units, with the components of a composite glyph already placed:
 * its contours as lists of points that lie on or off the (quadratic) curve, and the units per em
 * of its font.
 */
public final class GlyphData
{
    /**
     * The arrays are stored as passed; xs, ys and onCurve are expected to have the same length.
     */
    GlyphData(int glyphIndex, int unitsPerEm, float[] xs, float[] ys, boolean[] onCurve, int[] contourEnds)
    {
        this.glyphIndex = glyphIndex;
        this.unitsPerEm = unitsPerEm;
        this.xs = xs;
        this.ys = ys;
        this.onCurve = onCurve;
        this.contourEnds = contourEnds;
    }

    /**
     * The index of the glyph in its font.
     */
    public int getGlyphIndex()
    {
        return glyphIndex;
    }

    public int getUnitsPerEm()
    {
        return unitsPerEm;
    }

    /**
     * Taken from xs alone, since the point arrays share one length.
     */
    public int getPointCount()
    {
        return xs.length;
    }

    public float getX(int index)
    {
        return xs[index];
    }

    public float getY(int index)
    {
        return ys[index];
    }

    public boolean isOnCurve(int index)
    {
        return onCurve[index];
    }

    public int getContourCount()
    {
        return contourEnds.length;
    }

    /**
     * The index of the last point of the contour.
     */
    public int getContourEnd(int contour)
    {
        return contourEnds[contour];
    }

    /**
     * True for a glyph without contours, such as a space.
     */
    public boolean isEmpty()
    {
        return contourEnds.length == 0;
    }

    private final int glyphIndex;
    private final int unitsPerEm;
    private final float[] xs;
    private final float[] ys;
    private final boolean[] onCurve;
    private final int[] contourEnds;
}
