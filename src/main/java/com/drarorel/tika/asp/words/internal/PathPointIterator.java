/*
 * Gives the vertices of a GeneralPath one at a time with a one-point look-ahead. The constructor
 * and every nextPoint call run advance, which reads segments until one gives a point and stores it
 * in next, so hasNext only tests that field. The path's own coordinates are used, with no
 * transform.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * Walks the vertices of a path in path order: the end point of every move, line and curve
 * segment. Control points of curves and close segments give no point.
 */
final class PathPointIterator
{
    PathPointIterator(GeneralPath path)
    {
        this.iterator = path.getPathIterator(null);
        advance();
    }

    final boolean hasNext()
    {
        return next != null;
    }

    /**
     * The next vertex, or null when there is none.
     */
    final Point2D.Double nextPoint()
    {
        Point2D.Double point = next;
        // Advancing before returning keeps the look-ahead filled. After the last point, nextPoint
        // returns null because advance finds the iterator done.
        advance();
        return point;
    }

    private void advance()
    {
        next = null;
        double[] coords = new double[6];
        while (next == null && !iterator.isDone())
        {
            int type = iterator.currentSegment(coords);
            iterator.next();
            switch (type)
            {
                case PathIterator.SEG_MOVETO:
                case PathIterator.SEG_LINETO:
                    next = new Point2D.Double(coords[0], coords[1]);
                    break;
                // The end point comes after the control points: in slots 2 and 3 for a quadratic
                // curve and 4 and 5 for a cubic. moveTo(0,0), quadTo(2,1,3,0) gives (0,0) and then
                // (3,0).
                case PathIterator.SEG_QUADTO:
                    next = new Point2D.Double(coords[2], coords[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    next = new Point2D.Double(coords[4], coords[5]);
                    break;
                default:
                    // A close segment adds no vertex.
                    break;
            }
        }
    }

    private final PathIterator iterator;
    private Point2D.Double next;
}
