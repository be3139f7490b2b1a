/*
 * Pairs a Color2 with a float position along a gradient. Only the position can change after
 * construction, so a stop can be moved but not recoloured.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A colour at a position along a gradient. The position runs from 0 at the start of the gradient
 * to 1 at its end.
 */
public class GradientStop
{
    private Color2 color;
    private float position;

    public GradientStop(Color2 color, float position)
    {
        this.color = color;
        this.position = position;
    }

    public final Color2 getColor()
    {
        return this.color;
    }

    public final float getPosition()
    {
        return this.position;
    }

    public final void setPosition(float position)
    {
        this.position = position;
    }

    /**
     * True when both stops have equal colours at the same position, or both are null.
     */
    public static boolean sameAs(GradientStop stop1, GradientStop stop2)
    {
        if (stop1 == stop2)
        {
            return true;
        }
        if (stop1 == null || stop2 == null)
        {
            return false;
        }
        // Positions compare with ==, so a NaN position never matches and 0.0 matches -0.0; colours
        // compare through Color2.areEqual.
        return stop1.position == stop2.position && Color2.areEqual(stop1.color, stop2.color);
    }
}
