/*
 * Converts a PathList into a java.awt GeneralPath by walking it with GeneralPathBuilder, a Drawer
 * that turns each contour into moveTo, lineTo, curveTo and closePath calls. Coordinates within one
 * millionth of zero are snapped to zero, and a line point equal to the current point is not
 * emitted. Nearly horizontal or vertical line steps are straightened against the previous point.
 * The builder's moveNeeded flag and last point are the state shared across calls: beginSubPath
 * arms the move, the first point drawn consumes it, and drawItem closes only contours that drew
 * something. Separately, parse and assertDifferent wrap a value taken from a two-element array
 * tagged by a fixed identifier string.
 */
package tika.words.internal;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class PathGeometry
{
    public static GeneralPath toGeneralPath(PathList shape)
    {
        GeneralPath path;

        // The winding rule must be one of GeneralPath's constants, or the constructor throws
        // before the try block is reached.
        path = new GeneralPath(shape.getWindingRule());
        try
        {
            shape.accept(new GeneralPathBuilder(path));
        }
        catch (Exception e)
        {
            // Any failure during traversal yields null rather than a partly built path, so callers
            // must check for null.
            path = null;
        }
        return path;
    }

    // Points are packed longs: the low 32 bits hold the float bits of x.
    static final class GeneralPathBuilder implements Drawer
    {
        public GeneralPathBuilder(GeneralPath path)
        {
            this.path = path;
        }

        @Override
        public final void beginSubPath(GeometryPath contour)
        {
            // The next point drawn, whether a line point or a curve start, will open a new subpath
            // with moveTo.
            moveNeeded = true;
        }

        @Override
        public final void drawItem(GeometryPath item)
        {
            // A contour that drew nothing leaves moveNeeded set, so an empty closed contour adds
            // no closePath.
            if (!moveNeeded && item.isClosed())
            {
                path.closePath();
            }
        }

        @Override
        public final void addLines(Polyline item)
        {
            // Empty polylines are skipped and leave moveNeeded unchanged for the next item.
            if (item.getPoints().getCount() == 0) return;
            long[] points = item.getPoints().toArray();

            for (int i = 0; i < points.length; i++)
            {
                // Only the first iteration after beginSubPath can take this branch. It also seeds
                // lastPoint, so snapping of the following points is measured from the subpath
                // start.
                if (moveNeeded)
                {
                    this.currentPoint.x = snapToZero(Float.intBitsToFloat((int) points[0]));
                    this.currentPoint.y = snapToZero(PackedPoint.unpackY(points[0]));
                    this.lastPoint.x = this.currentPoint.x;
                    this.lastPoint.y = this.currentPoint.y;
                    path.moveTo(this.currentPoint.x, this.currentPoint.y);
                    moveNeeded = false;
                }
                else
                {
                    this.currentPoint.x = snapToZero(Float.intBitsToFloat((int) points[i]));
                    this.currentPoint.y = snapToZero(PackedPoint.unpackY(points[i]));
                    snapEndpoints();
                    // Point2D.equals compares coordinates across subclasses, so a point equal to
                    // the current one adds no zero-length lineTo.
                    if (!path.getCurrentPoint().equals(this.currentPoint))
                    {
                        path.lineTo(this.currentPoint.x, this.currentPoint.y);
                    }
                }
            }
        }

        @Override
        public final void addCurve(CubicCurve item)
        {
            float x1, y1, x2, y2, x3, y3;

            x1 = snapToZero(Float.intBitsToFloat((int) item.getStart()));
            y1 = snapToZero(PackedPoint.unpackY(item.getStart()));

            if (moveNeeded)
            {
                path.moveTo(x1, y1);
                moveNeeded = false;
            }
            else
            {
                // Joins the curve start to the current point with a line when they differ, keeping
                // the path continuous.
                if (!path.getCurrentPoint().equals(new Point2D.Double(x1, y1)))
                {
                    path.lineTo(x1, y1);
                }
            }
            x1 = snapToZero(Float.intBitsToFloat((int) item.getControl1()));
            y1 = snapToZero(PackedPoint.unpackY(item.getControl1()));
            x2 = snapToZero(Float.intBitsToFloat((int) item.getControl2()));
            y2 = snapToZero(PackedPoint.unpackY(item.getControl2()));
            x3 = snapToZero(Float.intBitsToFloat((int) item.getEnd()));
            y3 = snapToZero(PackedPoint.unpackY(item.getEnd()));

            path.curveTo(x1, y1, x2, y2, x3, y3);
            // The curve end becomes the reference for snapping the next line point.
            this.lastPoint.x = x3;
            this.lastPoint.y = y3;
        }

        private static float snapToZero(float coord)
        {
            // Only values strictly between -1e-6 and 1e-6 change: 3e-7 becomes 0, while 2e-6 stays
            // as is.
            if (coord > -1e-6f && coord < 0)
            {
                coord = 0f;
            }
            else if (coord > 0 && coord < 1e-6f)
            {
                coord = 0f;
            }
            return coord;
        }

        private void snapEndpoints()
        {
            double dy = Math.abs(this.lastPoint.y - this.currentPoint.y);
            double dx = Math.abs(this.lastPoint.x - this.currentPoint.x);
            // Nearly horizontal case: with last (0, 10) and current (200, 10.05), dy = 0.05 and dy
            // / dx = 0.00025, so y becomes 10. A zero dx makes the ratio infinite or NaN, so an
            // exactly vertical step never takes this branch; the x test below mirrors it.
            if (dy < .1 && dy / dx < .001)
            {
                this.currentPoint.y = this.lastPoint.y;
            }
            if (dx < .1 && dx / dy < .001)
            {
                this.currentPoint.x = this.lastPoint.x;
            }
            // The snapped point becomes the reference, so a run of small deviations stays on one
            // line.
            this.lastPoint.x = this.currentPoint.x;
            this.lastPoint.y = this.currentPoint.y;
        }

        private GeneralPath path;
        private boolean moveNeeded;
        private final Point2D.Float lastPoint = new Point2D.Float();
        private final Point2D.Float currentPoint = new Point2D.Float();
    }

    static PathGeometry parse(Object[] parts)
    {
        // Returns null for a null array, a length other than two, or a first element that is not
        // the expected identifier.
        if (parts == null)
            return null;
        if (parts.length != 2)
            return null;
        if (!"{2E1778F6-6E10-4443-B931-B84B66229AE6}".equals(parts[0]))
            return null;
        return new PathGeometry(parts[1]);
    }

    private PathGeometry(Object value)
    {
        this.value = value;
    }

    void assertDifferent(WordArtData data)
    {
        // Throws IllegalStateException when the wrapped value equals the data's slots.
        boolean snap = this.value.equals(data.getSlots());
        if (snap)
        {
            throw new IllegalStateException();
        }
    }

    private Object value;
}
