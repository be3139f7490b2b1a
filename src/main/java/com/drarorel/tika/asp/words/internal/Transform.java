/*
 * Keeps the six coefficients of a 2D affine map and edits them in place. translate, scale, rotate
 * and rotateAt each build a small matrix and hand it to multiply, which composes it according to
 * order and writes the result back through assign. transformPoint maps one packed point, and
 * transformRect maps the four corners and takes their extremes. inverse, copy and fromRects return
 * new matrices. Equality compares the six elements exactly, so normalize helps before comparing.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * A 2D affine matrix: x' = m00 * x + m01 * y + tx, y' = m10 * x + m11 * y + ty. The operations
 * that take an order prepend the new operation by default (order 0, applied before this matrix)
 * or append it with order 1 (applied after). Points are packed as in FixedPoint: x in the low
 * 32 bits, y in the high 32 bits, each as float bits. Angles are in degrees.
 */
public class Transform {
    /**
     * multiply tests only for APPEND, so any other order value behaves as PREPEND.
     */
    public static final int PREPEND = 0;
    public static final int APPEND = 1;

    private float m00 = 1;
    private float m10;
    private float m01;
    private float m11 = 1;
    private float tx;
    private float ty;

    /** The identity. */
    public Transform() {
    }

    /**
     * Arguments come in getElements order, column by column, not in the row order of the formula.
     */
    public Transform(float m00, float m10, float m01, float m11, float tx, float ty) {
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.tx = tx;
        this.ty = ty;
    }

    /** The matrix that maps the source rectangle onto the destination rectangle. */
    public static Transform fromRects(RectF source, RectF destination) {
        // A zero source side would divide by zero, so that axis keeps scale 1. Example: a source
        // at (0,0) sized 10 by 20 onto a destination at (5,5) sized 20 by 40 gives sx 2, sy 2, tx
        // 5 and ty 5.
        float sx = source.getWidth() == 0 ? 1 : destination.getWidth() / source.getWidth();
        float sy = source.getHeight() == 0 ? 1 : destination.getHeight() / source.getHeight();
        return new Transform(sx, 0, 0, sy, destination.getX() - source.getX() * sx, destination.getY() - source.getY() * sy);
    }

    /** True when both are null or hold the same six values. */
    public static boolean isSame(Transform a, Transform b) {
        // Arrays.equals on floats treats two NaN values as equal and 0.0 and -0.0 as different.
        return a == b || a != null && b != null && Arrays.equals(a.getElements(), b.getElements());
    }

    public final float getM00() {
        return m00;
    }

    public final float getM10() {
        return m10;
    }

    public final float getM01() {
        return m01;
    }

    public final float getM11() {
        return m11;
    }

    public final float getTx() {
        return tx;
    }

    public final float getTy() {
        return ty;
    }

    /** m00, m10, m01, m11, tx, ty. */
    public final float[] getElements() {
        return new float[]{m00, m10, m01, m11, tx, ty};
    }

    public final boolean isIdentity() {
        return m00 == 1 && m10 == 0 && m01 == 0 && m11 == 1 && tx == 0 && ty == 0;
    }

    public final Transform copy() {
        return new Transform(m00, m10, m01, m11, tx, ty);
    }

    /** Takes the values of the other matrix. */
    public final void assign(Transform other) {
        m00 = other.m00;
        m10 = other.m10;
        m01 = other.m01;
        m11 = other.m11;
        tx = other.tx;
        ty = other.ty;
    }

    /**
     * Clears the rounding noise that composing operations leaves: an element within 1e-5 of a
     * whole number becomes that number, so a scale composed back to 1 or an offset back to 0 is
     * exact again. Running it again changes nothing.
     */
    public final void normalize() {
        m00 = snap(m00);
        m10 = snap(m10);
        m01 = snap(m01);
        m11 = snap(m11);
        tx = snap(tx);
        ty = snap(ty);
    }

    private static float snap(float value) {
        // 0.999999 becomes 1 while 0.99998 stays as it is. Values beyond int range are clamped by
        // Math.round, fail the tolerance test and are kept unchanged.
        float whole = Math.round(value);
        return Math.abs(value - whole) < 1e-5f ? whole : value;
    }

    /** Back to the identity. */
    public final void reset() {
        assign(new Transform());
    }

    /** The inverse as a new matrix; a singular matrix throws IllegalStateException. */
    public final Transform inverse() {
        // Only an exact zero determinant is rejected, and translation never affects it. Example:
        // after scale(2, 4) det is 8, and the inverse holds 0.5 and 0.25.
        float det = m00 * m11 - m01 * m10;
        if (det == 0) {
            throw new IllegalStateException("The matrix is not invertible.");
        }
        return new Transform(m11 / det, -m10 / det, -m01 / det, m00 / det,
                (m01 * ty - m11 * tx) / det, (m10 * tx - m00 * ty) / det);
    }

    public final void multiply(Transform other) {
        multiply(other, PREPEND);
    }

    /** With PREPEND the other matrix applies first, then this one; with APPEND after it. */
    public final void multiply(Transform other, int order) {
        // A point passes through first and then second, so first's offset goes through second's
        // linear part before second's offset is added. Example: on a matrix scaled by 2,
        // translate(10, 0) with PREPEND gives tx 20.
        Transform first = order == APPEND ? this : other;
        Transform second = order == APPEND ? other : this;
        // The result is built in a new matrix before assign because other may be this, and the
        // fields must not change in the middle of the formula.
        assign(new Transform(
                first.m00 * second.m00 + first.m10 * second.m01,
                first.m00 * second.m10 + first.m10 * second.m11,
                first.m01 * second.m00 + first.m11 * second.m01,
                first.m01 * second.m10 + first.m11 * second.m11,
                first.tx * second.m00 + first.ty * second.m01 + second.tx,
                first.tx * second.m10 + first.ty * second.m11 + second.ty));
    }

    public final void translate(float dx, float dy) {
        translate(dx, dy, PREPEND);
    }

    public final void translate(float dx, float dy, int order) {
        multiply(new Transform(1, 0, 0, 1, dx, dy), order);
    }

    public final void scale(float sx, float sy) {
        scale(sx, sy, PREPEND);
    }

    public final void scale(float sx, float sy, int order) {
        multiply(new Transform(sx, 0, 0, sy, 0, 0), order);
    }

    public final void rotate(float angle) {
        rotate(angle, PREPEND);
    }

    public final void rotate(float angle, int order) {
        double radians = Math.toRadians(angle);
        // rotate(90) maps (1,0) to about (0,1): cos of 90 degrees in float is a tiny nonzero
        // value, which normalize clears.
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        multiply(new Transform(cos, sin, -sin, cos, 0, 0), order);
    }

    public final void rotateAt(float angle, long point) {
        rotateAt(angle, point, PREPEND);
    }

    /** Rotates about the point. */
    public final void rotateAt(float angle, long point, int order) {
        // The cast keeps the low 32 bits, which hold x.
        float x = Float.intBitsToFloat((int) point);
        float y = FixedPoint.getY(point);
        Transform rotation = new Transform();
        // Because each step is prepended, a point is shifted by (-x, -y), rotated, then shifted
        // back, which keeps the pivot fixed.
        rotation.translate(x, y);
        rotation.rotate(angle);
        rotation.translate(-x, -y);
        multiply(rotation, order);
    }

    public final long transformPoint(long point) {
        float x = Float.intBitsToFloat((int) point);
        float y = FixedPoint.getY(point);
        return FixedPoint.pack(m00 * x + m01 * y + tx, m10 * x + m11 * y + ty);
    }

    /** Transforms the points in place. */
    public final void transformPoints(long[] points) {
        for (int i = 0; i < points.length; i++) {
            points[i] = transformPoint(points[i]);
        }
    }

    /** The bounds of the transformed rectangle. */
    public final RectF transformRect(RectF rect) {
        long[] corners = {
                FixedPoint.pack(rect.getLeft(), rect.getTop()), FixedPoint.pack(rect.getRight(), rect.getTop()),
                FixedPoint.pack(rect.getLeft(), rect.getBottom()), FixedPoint.pack(rect.getRight(), rect.getBottom())};
        transformPoints(corners);
        // All four corners are needed because a rotation or shear can put any of them on an edge
        // of the bounds.
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (long corner : corners) {
            float x = Float.intBitsToFloat((int) corner);
            float y = FixedPoint.getY(corner);
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
        }
        return RectF.fromLTRB(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Transform && isSame(this, (Transform) obj);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getElements());
    }
}
