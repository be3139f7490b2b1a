/*
 * Maps each point of a drawing into the band between two paths: its horizontal fraction in bounds
 * picks a point on each path, and its vertical fraction sets how far along the line between them
 * it lands.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class RectGradientBrush extends GradientBrushBase {
    @Override
    protected long transformPoint(long point) throws Exception {
        float x = Float.intBitsToFloat((int) point) - this.left;
        float y = FixedPoint.getY(point) - this.top;

        float index0 = x / this.width;
        float t = y / this.height;

        // Fractions are capped at 1 but not below 0: in 100 × 50 bounds at the origin, point (25,
        // 10) gives 0.25 and 0.2, so it lands 20% of the way between the points each path gives at
        // 0.25.
        if (index0 > 1f) {
            index0 = 1f;
        }

        if (t > 1f) {
            t = 1f;
        }

        long pointOnLeft = this.interpolator.pointAt(this.stops[0], index0);
        long pointOnRight = this.interpolator.pointAt(this.stops[1], index0);

        float newDistance = NodeUtils.distance(pointOnLeft, pointOnRight) * t;

        return NodeUtils.pointAlong(pointOnLeft, pointOnRight, newDistance);
    }

    private float left, top, width, height;

    @Override
    protected final void initialize() {
        this.left = this.bounds.getX();
        this.top = this.bounds.getY();
        this.width = this.bounds.getWidth();
        this.height = this.bounds.getHeight();
    }
}
