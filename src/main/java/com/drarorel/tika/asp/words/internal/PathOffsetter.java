/*
 * Offsets a deep copy of a shape. offset walks every segment of every subpath of the copy, sending
 * line runs to offsetLine and Bezier curves to offsetCurve, and both rewrite the packed points in
 * place. Each helper uses normal to get the unit normal of an edge and move to shift a packed
 * point along it by distance. Segments of any other kind are left unchanged.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Moves the outline of a shape sideways by a distance: every point of every segment is moved
 * along the normal of the path at that point (a negative distance moves it to the other side,
 * the sign convention of Segment2D.offset). A point where two lines of a polyline meet moves along
 * the mean of the two normals, so joins stay joined; curves move their end points along the
 * normals of their end tangents and their control points with them.
 */
public final class PathOffsetter
{
    private PathOffsetter()
    {
    }

    /**
     * A copy of the shape (fill, stroke and transform included) whose geometry is offset by
     * distance; the shape itself is left unchanged.
     */
    public static ShapeNode offset(ShapeNode shape, float distance)
    {
        // The helpers below change segments in place, so working on the copy leaves the caller's
        // shape untouched.
        ShapeNode result = shape.deepCopy();
        for (Subpath subpath : result.getGeometry().getSubpaths())
        {
            ArrayList<PathSegment> segments = subpath.getSegments();
            for (int i = 0; i < segments.size(); i++)
            {
                PathSegment segment = segments.get(i);
                if (segment instanceof LinePath)
                    offsetLine((LinePath) segment, distance);
                else if (segment instanceof CurveSegment)
                    offsetCurve((CurveSegment) segment, distance);
            }
        }
        return result;
    }

    private static void offsetLine(LinePath line, float distance)
    {
        LongList points = line.getValues();
        int count = points.getCount();
        // A run with fewer than two points has no edge and so no normal; it is left as it is.
        if (count < 2)
            return;

        // The original points are copied first because points is overwritten as the loop goes, and
        // each normal must come from neighbours that have not moved yet.
        long[] source = new long[count];
        for (int i = 0; i < count; i++)
            source[i] = points.get(i);

        for (int i = 0; i < count; i++)
        {
            // Normals of the edge before and after the point; an end point has only one.
            double[] before = i > 0 ? normal(source[i - 1], source[i]) : null;
            double[] after = i < count - 1 ? normal(source[i], source[i + 1]) : null;
            double nx;
            double ny;
            if (before == null || after == null)
            {
                double[] n = before != null ? before : after;
                nx = n[0];
                ny = n[1];
            }
            else
            {
                nx = before[0] + after[0];
                ny = before[1] + after[1];
                // Example: for (0,0), (1,0), (1,1) the corner's normals are (0,1) and (-1,0).
                // Their sum (-1,1) has length √2, which gives (-0.707, 0.707), so the corner moves
                // distance along the bisector.
                double length = Math.sqrt(nx * nx + ny * ny);
                if (length == 0.0)
                {
                    // The path turns back on itself: use the normal of the edge before.
                    nx = before[0];
                    ny = before[1];
                }
                else
                {
                    nx /= length;
                    ny /= length;
                }
            }
            points.set(i, move(source[i], nx, ny, distance));
        }
    }

    private static void offsetCurve(CurveSegment curve, float distance)
    {
        long start = curve.getStart();
        long control1 = curve.getControl1();
        long control2 = curve.getControl2();
        long end = curve.getEnd();

        // The end tangents; a control point on its end point gives way to the next point along.
        double[] startNormal = normal(start, !FixedPoint.areEqual(start, control1) ? control1
                : !FixedPoint.areEqual(start, control2) ? control2 : end);
        double[] endNormal = normal(!FixedPoint.areEqual(control2, end) ? control2
                : !FixedPoint.areEqual(control1, end) ? control1 : start, end);

        // Each control point moves with the end point it belongs to, so the curve keeps its
        // tangent directions at both ends.
        curve.setStart(move(start, startNormal[0], startNormal[1], distance));
        curve.setControl1(move(control1, startNormal[0], startNormal[1], distance));
        curve.setControl2(move(control2, endNormal[0], endNormal[1], distance));
        curve.setEnd(move(end, endNormal[0], endNormal[1], distance));
    }

    /** The unit normal of the line from a to b, (0, 0) for a line of no length. */
    private static double[] normal(long a, long b)
    {
        // The x coordinate is read as float bits from the low 32 bits of the packed point and y
        // through FixedPoint.getY; move packs them back with FixedPoint.pack.
        double dx = Float.intBitsToFloat((int) b) - Float.intBitsToFloat((int) a);
        double dy = FixedPoint.getY(b) - FixedPoint.getY(a);
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length == 0.0)
            return new double[] { 0.0, 0.0 };
        // This is (dx, dy) turned a quarter turn counter-clockwise: from (0,0) to (2,0) it gives
        // (0,1).
        return new double[] { -dy / length, dx / length };
    }

    private static long move(long point, double nx, double ny, float distance)
    {
        return FixedPoint.pack((float) (Float.intBitsToFloat((int) point) + nx * distance),
                (float) (FixedPoint.getY(point) + ny * distance));
    }
}
