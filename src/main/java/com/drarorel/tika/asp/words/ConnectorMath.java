/*
 * Static helpers that read solver variables as floats and turn two node rectangles and their
 * connection point codes into a PointPair. pointOf computes each point from the rectangle's edges
 * and centre and packs it with FixedPoint. measure keeps both rectangles alongside the two points.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;

/**
 * Geometry of the connectors of a diagram layout: the connection points of the nodes they join
 * (dgm:begPts / dgm:endPts) and the value of the length variables they are solved with.
 */
final class ConnectorMath
{
    private ConnectorMath()
    {
    }

    /**
     * The value a layout variable holds, as the solver left it; NaN when there is no variable, so
     * that it reads as undefined.
     */
    static float valueOf(SolverVariable variable)
    {
        // A missing variable gives NaN, which compares false with every number, so callers have to
        // test it with isNaN rather than by comparison.
        return variable == null ? Float.NaN : variable.getValue();
    }

    /**
     * The connection from one node to another between the given connection points of the two
     * node rectangles (codes of Alignments.parseConnectionPoint).
     */
    static PointPair measure(RectF start, RectF end, int startPoint, int endPoint)
    {
        return new PointPair(pointOf(start, startPoint), pointOf(end, endPoint), start, end);
    }

    /**
     * A connection point of a rectangle, packed as FixedPoint: 1 bCtr, 2 bL, 3 bR, 5 midL, 6 midR,
     * 8 tCtr, 9 tL, 10 tR; the centre for 4 ctr, and for 0 auto and 7 radial, which have no fixed
     * place on the rectangle.
     */
    private static long pointOf(RectF rect, int code)
    {
        // Worked example: a rectangle at x 10, y 20 that is 40 wide and 30 high has centre (30,
        // 35), so code 8 gives (30, 20) and code 5 gives (10, 35).
        float centreX = rect.getX() + rect.getWidth() / 2f;
        float centreY = rect.getY() + rect.getHeight() / 2f;
        switch (code)
        {
            case 1:
                return FixedPoint.pack(centreX, rect.getBottom());
            case 2:
                return FixedPoint.pack(rect.getX(), rect.getBottom());
            case 3:
                return FixedPoint.pack(rect.getRight(), rect.getBottom());
            case 5:
                return FixedPoint.pack(rect.getX(), centreY);
            case 6:
                return FixedPoint.pack(rect.getRight(), centreY);
            case 8:
                return FixedPoint.pack(centreX, rect.getY());
            case 9:
                return FixedPoint.pack(rect.getX(), rect.getY());
            case 10:
                return FixedPoint.pack(rect.getRight(), rect.getY());
            // Codes 0, 4 and 7, and any unlisted code such as 11 or a negative one, fall back to
            // the centre.
            default:
                return FixedPoint.pack(centreX, centreY);
        }
    }
}
