/*
 * Converts between a float pair and one long, which holds a position or a size. pack writes the
 * raw bits of each float into one half, and getX, getY and toPoint read the halves back. Because
 * raw bits are used, the round trip keeps every float bit for bit, NaN payloads included.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.geom.Point2D;

/**
 * Two floats packed into one long: the first (x or width) in the low 32 bits and the second (y or
 * height) in the high 32 bits, each as its raw float bits. Float.intBitsToFloat((int) packed)
 * reads the first value back.
 */
public final class PackedPoint
{
    private PackedPoint()
    {
    }

    public static long pack(float x, float y)
    {
        // The mask stops the sign bits of a negative x from spreading into the high half; e.g. x =
        // -1f has bits 0xBF800000, which would sign-extend to 0xFFFFFFFFBF800000 without it.
        return (Float.floatToRawIntBits(x) & 0xFFFFFFFFL) | ((long) Float.floatToRawIntBits(y) << 32);
    }

    /**
     * The first value: x of a point, width of a size.
     */
    public static float getX(long packed)
    {
        return Float.intBitsToFloat((int) packed);
    }

    /**
     * The second value: y of a point, height of a size.
     */
    public static float getY(long packed)
    {
        // The unsigned shift brings y's bits down, and the int cast then drops the upper bits.
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    public static Point2D.Float toPoint(long packed)
    {
        return new Point2D.Float(getX(packed), getY(packed));
    }
}
