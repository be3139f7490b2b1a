package com.drarorel.tika.asp.words.internal;

import java.awt.geom.Point2D;

/// Helpers for 2 single-precision floats packed into a long (x in the low bits, y in the high bits),
/// and a wrapper around an int array.
public class FloatUtil {
    private int[] values;

    /**
     * The mask stops a negative x from sign-extending into y's half. packFloats(1f, 0f) is
     * 0x3F800000.
     */
    public static long packFloats(float x, float y) {
        return FixedPoint.pack(x, y);
    }

    public static float unpackY(long packed) {
        return FixedPoint.getY(packed);
    }

    /**
     * True only when both floats are +0.0; -0.0 sets a sign bit.
     */
    public static boolean isZeroPacked(long packed) {
        return FixedPoint.isEmpty(packed);
    }

    public static boolean isZeroPackedPair(long packedX, long packedY) {
        // Only the first value is checked.
        return packedX == 0;
    }

    public static Point2D.Float unpackPoint(long packed) {
        return FixedPoint.toPoint2D(packed);
    }

    public FloatUtil() {
        values = new int[0];
    }

    public FloatUtil(int[] packedValues) {
        this.values = packedValues;
    }

    public int getLength() {
        return values.length;
    }

    public int get(int index) {
        return values[index];
    }
}
