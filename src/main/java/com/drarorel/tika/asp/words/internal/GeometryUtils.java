/*
 * Breaks a shape's outline into straight segments and answers every query by scanning that list.
 * segments flattens curves through the path iterator and closes every subpath. The queries are the
 * farthest endpoint distance, containment including the outline, the nearest segment, and the
 * crossings with a line. Each method rebuilds the list from the shape, so no state is kept between
 * calls. Comparisons use the EPSILON tolerance, squared wherever distances are squared.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Plane geometry on the outlines of Java2D shapes, as the shape gradient paints need it. An
 * outline is taken as the segments of its flattened path, each subpath closed.
 */
final class GeometryUtils
{
    /** Coordinates closer than this count as equal. */
    private static final double EPSILON = 1e-6;
    /** How far curves may stray from their flattened segments. */
    private static final double FLATNESS = 0.01;

    private GeometryUtils()
    {
    }

    static boolean nearlyEqual(double a, double b)
    {
        // The tolerance is absolute: 1.0 and 1.0000001 count as equal, while 1.0 and 1.00001 do
        // not.
        return Math.abs(a - b) < EPSILON;
    }

    /**
     * The square of the distance from the point to the farthest point of the outline, so that a ray
     * of that length from the point reaches past the outline.
     */
    static double distanceSquared(Shape shape, Point2D point)
    {
        // Starting at 0 makes a shape without segments give 0.
        double max = 0.0;
        for (Line2D segment : segments(shape))
        {
            // Only the endpoints are checked, since the farthest point of a straight segment from
            // any point is one of its endpoints, so this is the true maximum over the flattened
            // outline.
            max = Math.max(max, Math.max(segment.getP1().distanceSq(point), segment.getP2().distanceSq(point)));
        }
        return max;
    }

    /**
     * True when the point lies inside the shape or on its outline; Shape.contains leaves out points
     * of the right and bottom edges.
     */
    static boolean containsPoint(Shape shape, double x, double y)
    {
        // The quick interior test runs first, and the segment scan runs only for points it
        // rejects.
        if (shape.contains(x, y))
        {
            return true;
        }
        for (Line2D segment : segments(shape))
        {
            // Squared distance is compared with EPSILON squared, which avoids a square root per
            // segment.
            if (segment.ptSegDistSq(x, y) < EPSILON * EPSILON)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The segment of the outline nearest to the point; null for a shape without segments.
     */
    static Line2D nearestSegment(Shape shape, Point2D point)
    {
        Line2D nearest = null;
        // The strict less-than keeps the first of several equally near segments.
        double best = Double.MAX_VALUE;
        for (Line2D segment : segments(shape))
        {
            double distance = segment.ptSegDistSq(point);
            if (distance < best)
            {
                best = distance;
                nearest = segment;
            }
        }
        return nearest;
    }

    /**
     * The points where the line segment crosses the outline, in the order of the outline.
     */
    static ArrayList<Point2D> intersections(Line2D line, Shape shape)
    {
        ArrayList<Point2D> result = new ArrayList<Point2D>();
        // Crossings come out in the segment order of the outline, not in their order along the
        // line.
        for (Line2D segment : segments(shape))
        {
            Point2D point = intersection(line, segment);
            if (point != null)
            {
                result.add(point);
            }
        }
        return result;
    }

    /**
     * The crossing of two segments, or null when they do not meet; parallel segments have none.
     */
    private static Point2D intersection(Line2D a, Line2D b)
    {
        double x1 = a.getX1();
        double y1 = a.getY1();
        double dx1 = a.getX2() - x1;
        double dy1 = a.getY2() - y1;
        double x2 = b.getX1();
        double y2 = b.getY1();
        double dx2 = b.getX2() - x2;
        double dy2 = b.getY2() - y2;
        // This is the 2D cross product of the two direction vectors; near zero means parallel or
        // collinear, and then no point is returned.
        double denominator = dx1 * dy2 - dy1 * dx2;
        if (Math.abs(denominator) < EPSILON * EPSILON)
        {
            return null;
        }
        // t is the position along a and u the position along b, each 0 at the start and 1 at the
        // end; for a from (0,0) to (2,0) and b from (1,-1) to (1,1), the denominator is 4 and t =
        // u = 0.5, giving (1,0).
        double t = ((x2 - x1) * dy2 - (y2 - y1) * dx2) / denominator;
        double u = ((x2 - x1) * dy1 - (y2 - y1) * dx1) / denominator;
        // The EPSILON slack lets crossings at an endpoint, or just past it, count, so a line
        // through a vertex is still found.
        if (t < -EPSILON || t > 1 + EPSILON || u < -EPSILON || u > 1 + EPSILON)
        {
            return null;
        }
        return new Point2D.Double(x1 + t * dx1, y1 + t * dy1);
    }

    /**
     * The segments of the flattened outline; each subpath is closed back to its start.
     */
    private static ArrayList<Line2D> segments(Shape shape)
    {
        ArrayList<Line2D> result = new ArrayList<Line2D>();
        // Six slots fit any segment type, though a flattening iterator only yields move, line and
        // close.
        double[] coords = new double[6];
        double startX = 0.0;
        double startY = 0.0;
        double lastX = 0.0;
        double lastY = 0.0;
        boolean open = false;
        // Flattening within FLATNESS replaces curves with lines that stay within 0.01 of them,
        // which is why only three segment types need handling.
        for (PathIterator it = shape.getPathIterator(null, FLATNESS); !it.isDone(); it.next())
        {
            switch (it.currentSegment(coords))
            {
                case PathIterator.SEG_MOVETO:
                    // A new move while a subpath is still open first closes that subpath, so an
                    // unclosed subpath still yields a closed outline.
                    if (open && (lastX != startX || lastY != startY))
                    {
                        result.add(new Line2D.Double(lastX, lastY, startX, startY));
                    }
                    startX = lastX = coords[0];
                    startY = lastY = coords[1];
                    open = true;
                    break;
                case PathIterator.SEG_LINETO:
                    result.add(new Line2D.Double(lastX, lastY, coords[0], coords[1]));
                    lastX = coords[0];
                    lastY = coords[1];
                    break;
                case PathIterator.SEG_CLOSE:
                    // The closing edge is added only when the path did not already end at its
                    // start, so no zero-length segment appears.
                    if (lastX != startX || lastY != startY)
                    {
                        result.add(new Line2D.Double(lastX, lastY, startX, startY));
                    }
                    // After a close, the current point returns to the subpath start, as
                    // PathIterator defines for SEG_CLOSE.
                    lastX = startX;
                    lastY = startY;
                    open = false;
                    break;
                default:
                    break;
            }
        }
        // The last subpath may end with neither a close nor a following move, so it is closed here
        // too.
        if (open && (lastX != startX || lastY != startY))
        {
            result.add(new Line2D.Double(lastX, lastY, startX, startY));
        }
        return result;
    }
}
