/*
 * Floating point counterpart of Rect. No method changes a RectF once it is built, so the shared
 * EMPTY can be handed out and union can return one of its arguments. The static helpers union,
 * intersect, inflate and shifted always build or return a rectangle and never write into the
 * arguments. The private helpers at the end hold the bit layout of packed points, which the long
 * constructor, getLocation, getSize and contains all depend on.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.geom.Rectangle2D;

/**
 * A rectangle in floating point: the location of its top left corner and its size. Width or height
 * below zero make it empty. Points and sizes handed in or out as a long are two floats packed in
 * one value: x (or width) in the low 32 bits, y (or height) in the high 32 bits.
 */
public final class RectF {
    /** The rectangle at the origin with no size. */
    public static final RectF EMPTY = new RectF();

    public RectF() {
    }

    public RectF(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * @param location the packed top left corner
     * @param size the packed width and height
     */
    public RectF(long location, long size) {
        // Each half of a long is read back as the raw bits of a float, so this reverses
        // getLocation and getSize exactly.
        this(lowFloat(location), highFloat(location), lowFloat(size), highFloat(size));
    }

    public RectF(RectF other) {
        this(other.x, other.y, other.width, other.height);
    }

    /** A rectangle from its left, top, right and bottom edges. */
    public static RectF fromLTRB(float left, float top, float right, float bottom) {
        return new RectF(left, top, right - left, bottom - top);
    }

    /** A rectangle from its position and size. */
    public static RectF of(float x, float y, float width, float height) {
        return new RectF(x, y, width, height);
    }

    public static RectF fromRect(Rect rect) {
        return new RectF(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    public static RectF fromRectangle2D(Rectangle2D rect) {
        if (rect == null) {
            // A null rectangle gives the shared EMPTY instance, not a new one.
            return EMPTY;
        }
        return new RectF((float) rect.getX(), (float) rect.getY(), (float) rect.getWidth(), (float) rect.getHeight());
    }

    public static Rectangle2D.Float toRectangle2D(RectF rect) {
        return new Rectangle2D.Float(rect.x, rect.y, rect.width, rect.height);
    }

    /** The smallest rectangle that holds both; an empty one adds nothing. */
    public static RectF union(RectF a, RectF b) {
        // The non-empty argument is returned as it is, not copied. Otherwise the outer edges are
        // taken: 0,0,2,2 and 5,5,1,1 give 0,0,6,6.
        if (a.isEmpty()) {
            return b;
        }
        if (b.isEmpty()) {
            return a;
        }
        return fromLTRB(Math.min(a.getLeft(), b.getLeft()), Math.min(a.getTop(), b.getTop()),
                Math.max(a.getRight(), b.getRight()), Math.max(a.getBottom(), b.getBottom()));
    }

    /** The part the two have in common, or EMPTY where they do not overlap. */
    public static RectF intersect(RectF a, RectF b) {
        float left = Math.max(a.getLeft(), b.getLeft());
        float top = Math.max(a.getTop(), b.getTop());
        float right = Math.min(a.getRight(), b.getRight());
        float bottom = Math.min(a.getBottom(), b.getBottom());
        // Because of >=, rectangles that only touch give a zero-width result, not EMPTY. For
        // example 0,0,10,10 and 10,0,5,5 give x 10 and width 0, which isEmpty still reports as
        // empty.
        if (right >= left && bottom >= top) {
            return fromLTRB(left, top, right, bottom);
        }
        return EMPTY;
    }

    /** The rectangle grown by dx on the left and on the right, and by dy on the top and the bottom. */
    public static RectF inflate(RectF rect, float dx, float dy) {
        // Each side moves by the amount given, so the size grows by twice that: 0,0,4,4 inflated
        // by 1,1 gives -1,-1,6,6. Negative amounts shrink it.
        return new RectF(rect.x - dx, rect.y - dy, rect.width + 2.0f * dx, rect.height + 2.0f * dy);
    }

    /** The rectangle moved by dx and dy. */
    public static RectF shifted(RectF rect, float dx, float dy) {
        return new RectF(rect.x + dx, rect.y + dy, rect.width, rect.height);
    }

    /** Whether both hold the same four values; two nulls are equal. */
    public static boolean areEqual(RectF a, RectF b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Values are compared with float ==, so a rectangle holding NaN equals only itself,
        // through the reference check above.
        return a.x == b.x && a.y == b.y && a.width == b.width && a.height == b.height;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float getWidth() {
        return width;
    }

    public final float getHeight() {
        return height;
    }

    public final float getLeft() {
        return x;
    }

    public final float getTop() {
        return y;
    }

    public final float getRight() {
        return x + width;
    }

    public final float getBottom() {
        return y + height;
    }

    /** The packed top left corner. */
    public final long getLocation() {
        return pack(x, y);
    }

    /** The packed width and height. */
    public final long getSize() {
        return pack(width, height);
    }

    /** Width times height. */
    public final float getArea() {
        return width * height;
    }

    /** Whether it has no area. */
    public final boolean isEmpty() {
        // Zero counts as empty as well as negative, for either size.
        return width <= 0.0f || height <= 0.0f;
    }

    /** Whether the packed point lies inside; the right and bottom edges are outside. */
    public final boolean contains(long point) {
        float px = lowFloat(point);
        float py = highFloat(point);
        // With x 0 and width 10, a point at x 10 is outside.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public final boolean intersectsWith(RectF other) {
        return other.x < x + width && x < other.x + other.width && other.y < y + height && y < other.y + other.height;
    }

    public final RectF deepClone() {
        return new RectF(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RectF && areEqual(this, (RectF) obj);
    }

    @Override
    public int hashCode() {
        // floatToIntBits folds every NaN to a single bit pattern before hashing.
        int h = Float.floatToIntBits(x);
        h = 31 * h + Float.floatToIntBits(y);
        h = 31 * h + Float.floatToIntBits(width);
        return 31 * h + Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return "{X=" + x + ",Y=" + y + ",Width=" + width + ",Height=" + height + "}";
    }

    private static float lowFloat(long packed) {
        return Float.intBitsToFloat((int) packed);
    }

    private static float highFloat(long packed) {
        // The unsigned shift and the int cast together take exactly the high 32 bits as float
        // bits.
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    private static long pack(float low, float high) {
        // Raw bits keep every float exactly: pack(1.0f, 2.0f) gives 0x400000003F800000, and
        // lowFloat and highFloat give 1.0f and 2.0f back.
        return (Float.floatToRawIntBits(low) & 0xFFFFFFFFL) | ((long) Float.floatToRawIntBits(high) << 32);
    }

    private float x;
    private float y;
    private float width;
    private float height;
}
