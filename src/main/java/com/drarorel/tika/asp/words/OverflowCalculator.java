/*
 * Maps packed geometry points one by one to overflow flags through OverflowFlags.fromBits; the
 * result has the input's length and order, so flags[i] belongs to points[i], and an empty points
 * array gives an empty result.
 */
package com.drarorel.tika.asp.words;

/**
 * Marks, for each point of a shape's geometry, whether it lies beyond the shape's largest width or
 * height, the points a fit mode moves.
 */
final class OverflowCalculator
{
    private OverflowCalculator()
    {
    }

    /**
     * One flag pair per point: the point's x beyond absMaxWidth, its y beyond absMaxHeight.
     * Points are packed as floats, x in the low and y in the high 32 bits.
     */
    static OverflowFlags[] computeFlags(long[] points, int absMaxWidth, int absMaxHeight)
    {
        OverflowFlags[] flags = new OverflowFlags[points.length];
        for (int i = 0; i < points.length; i++)
            flags[i] = OverflowFlags.fromBits(points[i], absMaxWidth, absMaxHeight);

        return flags;
    }
}
