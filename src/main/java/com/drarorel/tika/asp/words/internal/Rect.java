/*
 * Integer rectangle stored as x, y, width and height. Right and bottom are worked out from these
 * on each call rather than stored. Only validate changes a rectangle after it is built. It
 * converts to java.awt.Rectangle and packs its corner into a long, in the same layout the two-long
 * constructor reads back. Point and rectangle containment treat the right and bottom edges as
 * outside, and the intersection test does too.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Rectangle;

/**
 * A rectangle in whole units: the location of its top left corner and its size. Width or height
 * of zero or below make it empty.
 */
public final class Rect {
    /** The rectangle at the origin with no size. */
    public static final Rect EMPTY = new Rect();

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * @param location the packed top left corner, x in the low 32 bits and y in the high 32 bits
     * @param size the packed width and height, in the same order
     */
    public Rect(long location, long size) {
        // Casting to int keeps the low 32 bits, and the shift brings the high half down, so
        // 0x00000002FFFFFFFF gives x -1 and y 2.
        this((int) location, (int) (location >> 32), (int) size, (int) (size >> 32));
    }

    /** A rectangle from its left, top, right and bottom edges. */
    public static Rect fromBounds(int left, int top, int right, int bottom) {
        // Edges in any order are accepted, and reversed ones give a negative size; for example
        // left 5 and right 2 give width -3, which validate can turn round.
        return new Rect(left, top, right - left, bottom - top);
    }

    public static Rectangle toRectangle(Rect rect) {
        return new Rectangle(rect.x, rect.y, rect.width, rect.height);
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getLeft() {
        return x;
    }

    public final int getTop() {
        return y;
    }

    public final int getRight() {
        return x + width;
    }

    public final int getBottom() {
        return y + height;
    }

    /** The top left corner packed in one value: x in the low 32 bits, y in the high 32 bits. */
    public final long getLocation() {
        // The mask stops a negative x from filling the high half with sign bits; x -1 and y 2 pack
        // to 0x00000002FFFFFFFF.
        return (x & 0xFFFFFFFFL) | ((long) y << 32);
    }

    /**
     * Puts the corners in order: a negative width or height moves the origin to the other edge
     * and turns the size positive, so the rectangle covers the same area. For example x 5 and
     * width -3 give x 2 and width 3.
     */
    public final void validate() {
        // Each axis is fixed on its own, so only the negative side moves; x 5, width -3, y 1 and
        // height 4 give x 2, width 3, y 1 and height 4.
        if (width < 0) {
            x += width;
            width = -width;
        }
        if (height < 0) {
            y += height;
            height = -height;
        }
    }

    /** Whether it has no area. */
    public final boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public final boolean contains(int px, int py) {
        // Half-open: a rectangle at 0,0 of size 10 by 10 contains 9,9 but not 10,10.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /** Whether the other rectangle lies wholly inside this one. */
    public final boolean contains(Rect other) {
        // Shared edges still count, so every rectangle contains itself.
        return x <= other.x && other.x + other.width <= x + width && y <= other.y && other.y + other.height <= y + height;
    }

    public final boolean intersectsWith(Rect other) {
        // Touching edges do not count as an overlap: 0,0,10,10 and 10,0,5,5 give false.
        return other.x < x + width && x < other.x + other.width && other.y < y + height && y < other.y + other.height;
    }

    /** Whether both hold the same four values; two nulls are equal. */
    public static boolean areEqual(Rect a, Rect b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.x == b.x && a.y == b.y && a.width == b.width && a.height == b.height;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Rect && areEqual(this, (Rect) obj);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields that areEqual compares, so equal rectangles hash alike.
        int h = x;
        h = 31 * h + y;
        h = 31 * h + width;
        return 31 * h + height;
    }

    @Override
    public String toString() {
        return "{X=" + x + ",Y=" + y + ",Width=" + width + ",Height=" + height + "}";
    }

    private int x;
    private int y;
    private int width;
    private int height;
}
