/*
 * Models a straight segment between two packed points and answers whether a point lies on it,
 * which point lies a given distance from the start, and whether two segments cross. The x
 * coordinate is read as Float.intBitsToFloat of the low 32 bits, and y is read through
 * FixedPoint.getY. The intersection helpers take the crossing point from LineSegmentBase and
 * accept it only when contains() holds for both segments.
 */
package com.drarorel.tika.asp.words.internal;

public final class LineSegment extends LineSegmentBase {
    public LineSegment(long start, long end) {
        super(start, end);
        this.start = start;
        this.end = end;
        // -1 marks the length as not yet computed; any negative value triggers the calculation.
        this.length = -1.0F;
    }

    /**
     * Computed on the first call and then cached; start and end have no setters here, so the
     * cached value stays in step with them.
     */
    public final float getSegmentLength() {
        if (length < 0.0F) {
            this.length = NodeUtils.distance(start, end);
        }
        return length;
    }

    public final long getStart() {
        return start;
    }

    private long start;

    public final long getEnd() {
        return end;
    }

    private long end;

    // A point on the line lies within the segment when it is not farther from the start
    // than the end is and lies on the same side of the start as the end.
    public final boolean contains(long l) {
        if (!NodeUtils.pointsEqual(this.start, l) && !NodeUtils.pointsEqual(this.end, l)) {
            if (!this.liesOnLine(l)) {
                return false;
            }
            float distance = NodeUtils.distance(this.start, l);
            if (distance > this.getSegmentLength()) {
                return false;
            }
            // A vertical segment has equal x values, so direction is compared on y; otherwise the
            // signs of the x offsets must match, e.g. start x 0, end x 4, point x 2 passes while
            // point x -2 fails.
            if (this.isVertical()) {
                if (FixedPoint.getY(end) - FixedPoint.getY(start) > 0.0F == FixedPoint.getY(l) - FixedPoint.getY(start) > 0.0F) {
                    return true;
                } else
                    return false;
            } else if (Float.intBitsToFloat((int) end) - Float.intBitsToFloat((int) start) > 0.0F == Float.intBitsToFloat((int) l) - Float.intBitsToFloat((int) start) > 0.0F) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public final long pointAt(float f) {
        // Distances outside 0 to the length return 0 instead of throwing, and a distance within
        // nearlyEqual tolerance of the length returns the end point itself.
        if ((f < 0.0F) || (f > getSegmentLength())) {
            return 0;
        } else if (f == 0.0F) {
            return this.start;
        } else if (NodeUtils.nearlyEqual(f, getSegmentLength())) {
            return this.end;
        } else {
            // Decides whether to step backwards from the start point
            boolean flag;
            // Example: slope 0.5 with start x 4 and end x 1 sets the flag, so a distance of 2 is
            // passed on as -2.
            if ((getSlope() >= 0.0F) &&
                    Float.intBitsToFloat((int) start) > Float.intBitsToFloat((int) end)) {
                flag = true;
            } else if ((getSlope() < 0.0F) &&
                    Float.intBitsToFloat((int) start) < Float.intBitsToFloat((int) end)) {
                flag = true;
            } else if (isVertical()) {
                flag = FixedPoint.getY(start) > FixedPoint.getY(end);
            } else {
                flag = false;
            }
            boolean flag1 = flag;
            // Single-element array that receives the point computed by offsetAlongLine.
            long ap[] = {0};
            offsetAlongLine(start, f * (flag1 ? -1 : 1), ap);
            return ap[0];
        }
    }

    /**
     * ls needs at least one element; ls[0] holds the computed point, and z is passed through to
     * LineSegmentBase.intersect.
     */
    public static boolean intersectAndLocate(LineSegment sf, LineSegment sf1, long[] ls, boolean z) {
        if (!LineSegmentBase.intersect(sf, sf1, ls, z))
            return false;
        if (!sf.contains(ls[0]) || !sf1.contains(ls[0]))
            return false;
        return true;
    }

    private static boolean intersectLocate(LineSegment sf, LineSegment sf1, long[] ls) {
        if (!LineSegmentBase.findIntersection(sf, sf1, ls))
            return false;
        if (!sf.contains(ls[0]) || !sf1.contains(ls[0]))
            return false;
        return true;
    }

    public static boolean intersects(LineSegment sf, LineSegment sf1) {
        long ap[] = {0L};
        return LineSegment.intersectLocate(sf, sf1, ap);
    }

    private float length;
}
