/*
 * Holds one cubic Bézier segment as four packed points and answers geometric questions about it:
 * the point at a parameter, the curvature and an approximate length. The extra constructors bring
 * a quadratic segment, or one curve of an ArcPathList, into the same four-point form. As a
 * PathSegment it sends visitors to visitCurve and transforms all four points in place. Because the
 * points are primitive longs, copy yields a fully independent segment.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A cubic Bézier segment of a subpath: a start point, two control points and an end point, each
 * packed into a long as FixedPoint packs them (x in the low 32 bits as float bits, y in the high
 * ones).
 */
public final class CurveSegment extends PathSegment {
    public CurveSegment(long start, long control1, long control2, long end) {
        this.start = start;
        this.control1 = control1;
        this.control2 = control2;
        this.end = end;
    }

    /**
     * The cubic form of a quadratic Bézier segment: each control point lies two thirds of the way
     * from an end point to the quadratic control point.
     */
    public CurveSegment(long start, long control, long end) {
        // Example: start (0,0), control (3,3) and end (6,0) give the control points (2,2) and
        // (4,2).
        this(start, twoThirdsToward(start, control), twoThirdsToward(end, control), end);
    }

    /**
     * The curve at the given index of an arc's list of Bézier curves.
     */
    public CurveSegment(ArcPathList curves, int index) {
        this(curves.getStart(index), curves.getControl1(index), curves.getControl2(index), curves.getEnd(index));
    }

    private static long twoThirdsToward(long from, long toward) {
        float x = Float.intBitsToFloat((int) from);
        float y = FixedPoint.getY(from);
        float tx = Float.intBitsToFloat((int) toward);
        float ty = FixedPoint.getY(toward);
        return FixedPoint.pack(x + (tx - x) * 2.0F / 3.0F, y + (ty - y) * 2.0F / 3.0F);
    }

    public long getStart() {
        return this.start;
    }

    public void setStart(long value) {
        this.start = value;
    }

    public long getControl1() {
        return this.control1;
    }

    public void setControl1(long value) {
        this.control1 = value;
    }

    public long getControl2() {
        return this.control2;
    }

    public void setControl2(long value) {
        this.control2 = value;
    }

    public long getEnd() {
        return this.end;
    }

    public void setEnd(long value) {
        this.end = value;
    }

    /**
     * The point of the curve at parameter t, from 0 at the start to 1 at the end.
     */
    public long pointAt(float t) {
        // The four Bernstein weights always sum to 1. At t = 0.5 they are 1/8, 3/8, 3/8 and 1/8,
        // so the result is a weighted average of the four points.
        float u = 1.0F - t;
        float b0 = u * u * u;
        float b1 = 3.0F * u * u * t;
        float b2 = 3.0F * u * t * t;
        float b3 = t * t * t;
        return FixedPoint.pack(
                b0 * x(this.start) + b1 * x(this.control1) + b2 * x(this.control2) + b3 * x(this.end),
                b0 * y(this.start) + b1 * y(this.control1) + b2 * y(this.control2) + b3 * y(this.end));
    }

    /**
     * The curvature at parameter t: how sharply the curve bends there, as the reciprocal of the
     * radius of the osculating circle. A straight stretch gives 0.
     */
    public double flatnessAt(float t) {
        float u = 1.0F - t;
        // First derivative.
        double dx = 3.0 * (u * u * (x(this.control1) - x(this.start)) + 2.0 * u * t * (x(this.control2) - x(this.control1))
                + t * t * (x(this.end) - x(this.control2)));
        double dy = 3.0 * (u * u * (y(this.control1) - y(this.start)) + 2.0 * u * t * (y(this.control2) - y(this.control1))
                + t * t * (y(this.end) - y(this.control2)));
        // Second derivative.
        double ddx = 6.0 * (u * (x(this.control2) - 2.0 * x(this.control1) + x(this.start))
                + t * (x(this.end) - 2.0 * x(this.control2) + x(this.control1)));
        double ddy = 6.0 * (u * (y(this.control2) - 2.0 * y(this.control1) + y(this.start))
                + t * (y(this.end) - 2.0 * y(this.control2) + y(this.control1)));
        // Where the first derivative vanishes, the curvature formula would divide by zero, so 0 is
        // returned instead. This happens when all points coincide or at a cusp.
        double speed = Math.sqrt(dx * dx + dy * dy);
        if (speed == 0.0) {
            return 0.0;
        }
        // This is |x'y'' - y'x''| / |v|^3. On a straight segment the two derivatives are parallel,
        // so the cross product, and with it the result, is 0.
        return Math.abs(dx * ddy - dy * ddx) / (speed * speed * speed);
    }

    /**
     * The length of the curve, measured along 32 chords.
     */
    public float getLength() {
        // The chords join 33 points at t = 0, 1/32, ..., 1. Being chords, their sum never exceeds
        // the true arc length, and it comes closer to it the flatter the curve is.
        final int steps = 32;
        float length = 0.0F;
        long previous = this.start;
        for (int i = 1; i <= steps; i++) {
            long point = pointAt((float) i / steps);
            float dx = x(point) - x(previous);
            float dy = y(point) - y(previous);
            length += (float) Math.sqrt(dx * dx + dy * dy);
            previous = point;
        }
        return length;
    }

    private static float x(long point) {
        return Float.intBitsToFloat((int) point);
    }

    private static float y(long point) {
        return FixedPoint.getY(point);
    }

    /**
     * The positions on the path are the end points; the control points never count as positions.
     */
    @Override
    public long getStartPosition() {
        return this.start;
    }

    @Override
    public long getEndPosition() {
        return this.end;
    }

    @Override
    public void accept(ResultVisitor visitor) throws Exception {
        visitor.visitCurve(this);
    }

    /**
     * Transforms all four points in place.
     */
    @Override
    public void applyTransform(Transform transform) {
        // The four points go through the transform together in one array and are written back in
        // the same order.
        long[] points = {this.start, this.control1, this.control2, this.end};
        transform.transformPoints(points);
        this.start = points[0];
        this.control1 = points[1];
        this.control2 = points[2];
        this.end = points[3];
    }

    @Override
    public PathSegment copy() {
        // The points are primitive longs, so the copy shares no state with this segment.
        return new CurveSegment(this.start, this.control1, this.control2, this.end);
    }

    private long start;

    private long control1;

    private long control2;

    private long end;
}
