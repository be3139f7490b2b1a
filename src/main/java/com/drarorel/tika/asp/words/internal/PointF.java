/*
 * Holds an immutable pair of float coordinates, fixed at construction, and turns them into the
 * packed long form through FixedPoint.pack when the drawing tree needs them.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A point with float coordinates, such as the origin a stream writer draws from.
 */
final class PointF
{
    PointF(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    final float getX()
    {
        return x;
    }

    final float getY()
    {
        return y;
    }

    /** The point packed as a FixedPoint long, the form the drawing tree keeps points in. */
    final long toPacked()
    {
        return FixedPoint.pack(x, y);
    }

    private final float x;
    private final float y;
}
