/*
 * Packs two floats into one long, with x in the low 32 bits and y in the high 32, and compares,
 * adds and unpacks such values. Separately, it holds a letter with a column and row index as plain
 * properties.
 */
package tika.words.internal;

import java.awt.geom.Point2D;

/// a "point" consisting of 2 single-precision float's packed into a long
public class PackedPoint {
    private char letter;
    private int columnIndex;
    private int rowIndex;

    /**
     * The mask stops a negative x from filling the high half through sign extension. For example,
     * -1f has bits 0xBF800000, which widen to 0xFFFFFFFFBF800000 without the mask and would
     * overwrite y.
     */
    public static long packFloats(float x, float y) {
        return (long)Float.floatToRawIntBits(x) & 0xFFFFFFFFL | ((long)Float.floatToRawIntBits(y)) << 32;
    }

    /**
     * True only when all 64 bits are zero, so (-0f, 0f) is not zero because of the sign bit.
     */
    public static boolean isZeroPacked(long packed) {
        return packed == 0;
    }

    public static float unpackY(long packed) {
        return Float.intBitsToFloat((int)(packed >>> 32));
    }

    /**
     * Compares raw bits, so 0f and -0f differ, and a NaN equals itself when its bits match.
     */
    public static boolean isEqualPacked(long packed1, long packed2) {
        return packed1 == packed2;
    }

    /**
     * The int cast takes each x from the low 32 bits; the two sums are then packed again.
     */
    public static long addPacked(long packed1, long packed2) {
        return PackedPoint.packFloats(
                Float.intBitsToFloat((int)packed1) + Float.intBitsToFloat((int)packed2),
                PackedPoint.unpackY(packed1) + PackedFloatPair.unpackY(packed2)
        );
    }

    public static Point2D.Float unpackPoint(long packed) {
        return new Point2D.Float(Float.intBitsToFloat((int)packed), unpackY(packed));
    }

    public static long packPoint(Point2D.Float point) {
        return packFloats(point.x, point.y);
    }

    public char getLetter() {
        return letter;
    }

    public void setLetter(char letter) {
        this.letter = letter;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
