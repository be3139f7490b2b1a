/*
 * The constructor unpacks the two defining points into four floats, and the getters repack them,
 * so every method works in plain coordinates. The tests read the direction x2 - x1, y2 - y1.
 * project and offsetAlongLine build new points along that direction, and intersect solves two
 * lines against each other. Instances never change after construction.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The unbounded straight line through two points packed as FixedPoint longs (x as float bits in
 * the low 32 bits, y in the high ones). LineSegment narrows it to the stretch between the points.
 *
 * The line's forward direction points to growing y, or to growing x on a horizontal line.
 */
public class LineSegmentBase {
    /**
     * Relative tolerance under which two directions count as parallel and a point as lying on
     * the line.
     */
    private static final double EPSILON = 1e-6;

    public LineSegmentBase(long first, long second) {
        // The low 32 bits, cast to int and read as float bits, give x; y comes from
        // FixedPoint.getY.
        this.x1 = Float.intBitsToFloat((int) first);
        this.y1 = FixedPoint.getY(first);
        this.x2 = Float.intBitsToFloat((int) second);
        this.y2 = FixedPoint.getY(second);
    }

    /**
     * The horizontal (horizontal true) or vertical line through the point.
     */
    public static LineSegmentBase fromPoint(long point, boolean horizontal) {
        float x = Float.intBitsToFloat((int) point);
        float y = FixedPoint.getY(point);
        // The second point lies one unit right or one unit up, which fixes the direction without
        // changing the line.
        long other = horizontal ? FixedPoint.pack(x + 1.0F, y) : FixedPoint.pack(x, y + 1.0F);
        return new LineSegmentBase(point, other);
    }

    public final long getFirst() {
        return FixedPoint.pack(x1, y1);
    }

    public final long getSecond() {
        return FixedPoint.pack(x2, y2);
    }

    /**
     * dy / dx; infinite for a vertical line.
     */
    public final float getSlope() {
        float dx = x2 - x1;
        float dy = y2 - y1;
        if (dx == 0.0F) {
            // A vertical line gets an infinity with the sign of dy; two equal points give dy 0 and
            // so positive infinity.
            return dy >= 0.0F ? Float.POSITIVE_INFINITY : Float.NEGATIVE_INFINITY;
        }
        return dy / dx;
    }

    public final boolean isVertical() {
        return x1 == x2;
    }

    public final boolean isHorizontal() {
        return y1 == y2;
    }

    /**
     * True when the point lies on the line.
     */
    public boolean contains(long point) {
        return liesOnLine(point);
    }

    /**
     * True when the point lies on the line, within a tolerance relative to the line's length.
     */
    public final boolean liesOnLine(long point) {
        double px = Float.intBitsToFloat((int) point);
        double py = FixedPoint.getY(point);
        double dx = x2 - x1;
        double dy = y2 - y1;
        double length = Math.sqrt(dx * dx + dy * dy);
        // With both points equal there is no direction, so only that exact point counts as on the
        // line.
        if (length == 0.0) {
            return px == x1 && py == y1;
        }
        // Distance of the point from the line, through the cross product.
        double distance = Math.abs(dx * (py - y1) - dy * (px - x1)) / length;
        // Lines up to length 1 get an absolute tolerance of 1e-6, and longer ones a proportionally
        // larger one. For the line (0,0) to (3,4), of length 5, the point (3,0) gives |3*0 - 4*3|
        // / 5 = 2.4, far above 5e-6, so the result is false.
        return distance <= EPSILON * Math.max(1.0, length);
    }

    /**
     * The line through the point that runs parallel to this one.
     */
    public final LineSegmentBase project(long point) {
        float px = Float.intBitsToFloat((int) point);
        float py = FixedPoint.getY(point);
        // The new second point is the given point plus this line's direction vector, so the new
        // line has the same slope.
        return new LineSegmentBase(point, FixedPoint.pack(px + (x2 - x1), py + (y2 - y1)));
    }

    /**
     * Stores in result[0] the point reached from start by moving the given distance along the
     * line's forward direction (backwards for a negative distance).
     */
    protected final void offsetAlongLine(long start, float distance, long[] result) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length == 0.0) {
            result[0] = start;
            return;
        }
        double ux = dx / length;
        double uy = dy / length;
        // Flipping makes the result independent of the order of the two points. For the line (0,0)
        // to (0,-2), the unit vector (0,-1) becomes (0,1), so distance 3 from (1,1) reaches (1,4).
        if (uy < 0.0 || (uy == 0.0 && ux < 0.0)) {
            ux = -ux;
            uy = -uy;
        }
        float sx = Float.intBitsToFloat((int) start);
        float sy = FixedPoint.getY(start);
        result[0] = FixedPoint.pack((float) (sx + ux * distance), (float) (sy + uy * distance));
    }

    /**
     * Stores the crossing point of the two lines in result[0] and returns true; parallel lines
     * (within a small tolerance) give false and leave result unchanged.
     */
    public static boolean intersect(LineSegmentBase a, LineSegmentBase b, long[] result) {
        return intersect(a, b, result, true);
    }

    /**
     * Stores the crossing point of the two lines in result[0] and returns true. Lines that never
     * cross give false and leave result unchanged. With tolerant, lines whose directions differ
     * by less than a small relative tolerance count as parallel; otherwise only exactly parallel
     * lines do.
     */
    public static boolean intersect(LineSegmentBase a, LineSegmentBase b, long[] result, boolean tolerant) {
        double adx = a.x2 - a.x1;
        double ady = a.y2 - a.y1;
        double bdx = b.x2 - b.x1;
        double bdy = b.y2 - b.y1;
        // This cross product of the two directions is zero exactly when they are parallel, and
        // also when either line has two equal points.
        double denominator = adx * bdy - ady * bdx;
        if (denominator == 0.0) {
            return false;
        }
        if (tolerant) {
            double scale = Math.sqrt(adx * adx + ady * ady) * Math.sqrt(bdx * bdx + bdy * bdy);
            // Dividing out both lengths compares the sine of the angle between the lines with
            // 1e-6, so the test does not depend on how far apart the defining points lie.
            if (Math.abs(denominator) <= EPSILON * scale) {
                return false;
            }
        }
        // Solve a.first + t * a.direction = b.first + u * b.direction for t.
        double t = ((b.x1 - a.x1) * bdy - (b.y1 - a.y1) * bdx) / denominator;
        // The lines are unbounded, so the point may lie outside either pair of defining points.
        result[0] = FixedPoint.pack((float) (a.x1 + t * adx), (float) (a.y1 + t * ady));
        return true;
    }

    /**
     * Same as intersect, counting only exactly parallel lines as parallel.
     */
    public static boolean findIntersection(LineSegmentBase a, LineSegmentBase b, long[] result) {
        return intersect(a, b, result, false);
    }

    /**
     * True when both are null or both run through the same two points in the same order.
     */
    public static boolean areEqual(LineSegmentBase a, LineSegmentBase b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Float == treats 0.0 and -0.0 as equal and any NaN as unequal, so two distinct instances
        // with a NaN coordinate are never equal.
        return a.x1 == b.x1 && a.y1 == b.y1 && a.x2 == b.x2 && a.y2 == b.y2;
    }

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;
}
