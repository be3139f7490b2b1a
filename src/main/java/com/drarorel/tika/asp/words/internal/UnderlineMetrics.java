/*
 * An immutable triple of floats; the two-argument constructor passes to the three-argument one
 * with NaN as the descent.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Where a font draws its underline, in points at the size of the scaled font: the distance of the
 * line below the baseline and its thickness. Fonts with CFF outlines also give their descent, the
 * room there is below the baseline.
 */
public final class UnderlineMetrics
{
    /**
     * The metrics of a font with TrueType outlines, from its own underline position and thickness.
     */
    public UnderlineMetrics(float position, float thickness)
    {
        // NaN marks the descent as absent; test for it with Float.isNaN, since NaN never equals
        // itself.
        this(Float.NaN, position, thickness);
    }

    /**
     * The metrics of a font with CFF outlines; descent is NaN when not known.
     */
    public UnderlineMetrics(float descent, float position, float thickness)
    {
        // Stored as given, with no check of sign or range.
        this.descent = descent;
        this.position = position;
        this.thickness = thickness;
    }

    /**
     * The distance of the underline below the baseline.
     */
    public float getPosition()
    {
        return position;
    }

    public float getThickness()
    {
        return thickness;
    }

    /**
     * The descent of the font; NaN for the metrics of a TrueType font.
     */
    public float getDescent()
    {
        return descent;
    }

    private final float descent;
    private final float position;
    private final float thickness;
}
