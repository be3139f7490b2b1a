package com.drarorel.tika.asp.words.internal;

import java.awt.geom.Point2D;

/**
 * Helpers for a point (or a size) held as two floats packed in one long: x (or width) as float
 * bits in the low 32 bits, y (or height) in the high 32 bits. Callers read x themselves with
 * {@code Float.intBitsToFloat((int) packed)}; y is read by {@link #getY(long)}.
 */
public final class FixedPoint {
    private FixedPoint() {
    }

    /**
     * Packs x into the low and y into the high 32 bits. The mask stops a negative x from
     * sign-extending into y's half: pack(1f, 0f) is 0x3F800000.
     */
    public static long pack(float x, float y) {
        return (Float.floatToRawIntBits(x) & 0xFFFFFFFFL) | ((long) Float.floatToRawIntBits(y) << 32);
    }

    /** The y (or height) held in the high 32 bits. */
    public static float getY(long packed) {
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    /** True only when both floats are +0.0; -0.0 sets a sign bit. */
    public static boolean isEmpty(long packed) {
        return packed == 0L;
    }

    /** Whether both halves hold equal floats. */
    public static boolean areEqual(long a, long b) {
        return Float.intBitsToFloat((int) a) == Float.intBitsToFloat((int) b) && getY(a) == getY(b);
    }

    /** The point moved by an offset: x to x and y to y. */
    public static long add(long point, long offset) {
        return pack(Float.intBitsToFloat((int) point) + Float.intBitsToFloat((int) offset), getY(point) + getY(offset));
    }

    public static Point2D.Float toPoint2D(long packed) {
        return new Point2D.Float(Float.intBitsToFloat((int) packed), getY(packed));
    }

    public static long fromPoint2D(Point2D point) {
        return pack((float) point.getX(), (float) point.getY());
    }
}
