package tika.words.internal;

import java.awt.geom.Point2D;

/// Helpers for 2 single-precision floats packed into a long (x in the low bits, y in the high bits),
/// and a wrapper around an int array.
public class PackedFloatPair {
    private int[] values;

    /**
     * The mask stops a negative x from sign-extending into y's half. packFloats(1f, 0f) is
     * 0x3F800000.
     */
    public static long packFloats(float x, float y) {
        return (long)Float.floatToRawIntBits(x) & 0xFFFFFFFFL | ((long)Float.floatToRawIntBits(y)) << 32;
    }

    public static float unpackY(long packed) {
        return Float.intBitsToFloat((int)(packed >>> 32));
    }

    /**
     * True only when both floats are +0.0; -0.0 sets a sign bit.
     */
    public static boolean isZeroPacked(long packed) {
        return packed == 0;
    }

    public static boolean isZeroPackedPair(long packedX, long packedY) {
        // Only the first value is checked.
        return packedX == 0;
    }

    public static Point2D.Float unpackPoint(long packed) {
        return new Point2D.Float(Float.intBitsToFloat((int)packed), unpackY(packed));
    }

    public PackedFloatPair() {
        values = new int[0];
    }

    public PackedFloatPair(int[] packedValues) {
        this.values = packedValues;
    }

    public int getLength() {
        return values.length;
    }

    public int get(int index) {
        return values[index];
    }
}
