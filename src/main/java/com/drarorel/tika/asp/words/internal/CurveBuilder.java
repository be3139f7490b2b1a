/*
 * Finds the tight bounding box of one cubic Bézier segment. It collects the two end points and
 * every interior point where x or y turns, evaluates those points through CurveSegment.pointAt,
 * and hands them to NodeUtils.getBounds. Each axis is treated as its own cubic, whose derivative
 * roots in (0, 1) give the turning parameters.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Measures cubic Bézier curves for BoundsMeasurer.
 */
final class CurveBuilder
{
    /**
     * The tight bounds of the curve: its end points and the points where it turns in x or in y
     * (the parameters in (0, 1) where the derivative of that coordinate is 0). The control points
     * count only through the curve they shape.
     */
    final RectF getBounds(CurveSegment curve)
    {
        // Six slots are enough: the two end points plus at most two interior roots on each of the
        // two axes.
        long[] points = new long[6];
        int count = 0;
        points[count++] = curve.getStart();
        points[count++] = curve.getEnd();

        for (int axis = 0; axis < 2; axis++)
        {
            float p0 = coordinate(curve.getStart(), axis);
            float p1 = coordinate(curve.getControl1(), axis);
            float p2 = coordinate(curve.getControl2(), axis);
            float p3 = coordinate(curve.getEnd(), axis);
            // The derivative divided by 3: a t^2 + b t + c.
            double a = -p0 + 3 * p1 - 3 * p2 + p3;
            double b = 2 * (p0 - 2 * p1 + p2);
            double c = p1 - p0;
            // With a at zero the derivative is linear and has its one root at -c/b. Example:
            // coordinates 0, 1, 1, 0 give a = 0, b = -2, c = 1, so t = 0.5. With b also at zero
            // the coordinate has no interior extreme.
            if (Math.abs(a) < 1e-12)
            {
                if (Math.abs(b) > 1e-12)
                    count = addPoint(points, count, curve, -c / b);
                continue;
            }
            // A negative discriminant means the derivative never reaches zero, so this coordinate
            // is monotonic along the curve.
            double discriminant = b * b - 4 * a * c;
            if (discriminant < 0)
                continue;
            double root = Math.sqrt(discriminant);
            count = addPoint(points, count, curve, (-b + root) / (2 * a));
            count = addPoint(points, count, curve, (-b - root) / (2 * a));
        }

        // Only the filled slots are passed on, so unused zero slots are not read as points.
        long[] used = new long[count];
        System.arraycopy(points, 0, used, 0, count);
        return NodeUtils.getBounds(used);
    }

    /**
     * Only strictly interior parameters are kept, because the end points are already in the array
     * and roots outside the segment lie off the curve.
     */
    private static int addPoint(long[] points, int count, CurveSegment curve, double t)
    {
        if (t > 0 && t < 1)
            points[count++] = curve.pointAt((float) t);
        return count;
    }

    private static float coordinate(long point, int axis)
    {
        return axis == 0 ? Float.intBitsToFloat((int) point) : FixedPoint.getY(point);
    }
}
