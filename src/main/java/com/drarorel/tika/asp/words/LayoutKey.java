/*
 * Acts as a hashable key for a box given by an origin point and an extent along Y. equals and
 * hashCode both use all three floats. keyAtOrigin and keyAtBottom pack two points of the box into
 * longs through FixedPoint.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;

final class LayoutKey {
    @SuppressWarnings("NonFinalFieldReferencedInHashCode")
    private float originX;
    @SuppressWarnings("NonFinalFieldReferencedInHashCode")
    private float originY;
    @SuppressWarnings("NonFinalFieldReferencedInHashCode")
    private float extent;

    /**
     * The no-argument form leaves originX, originY and extent at 0.
     */
    public LayoutKey() {
    }

    LayoutKey(float x, float y, float extent) {
        originX = x;
        originY = y;
        this.extent = extent;
    }

    final long keyAtOrigin() {
        return FixedPoint.pack(originX, originY);
    }

    final long keyAtBottom() {
        // The Y sum is computed in float before packing, so an origin of (5, 10) with extent 4
        // packs the point (5, 14).
        return FixedPoint.pack(originX, originY + extent);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LayoutKey) {
            LayoutKey other = (LayoutKey) obj;
            return (originX == other.originX && originY == other.originY && extent == other.extent);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in after multiplying the running value by 397, so swapping originX
        // and originY usually changes the hash.
        int hashKey = Float.floatToIntBits(extent);
        hashKey *= 397;
        hashKey ^= Float.floatToIntBits(originX);
        hashKey *= 397;
        return hashKey ^ Float.floatToIntBits(originY);
    }
}
