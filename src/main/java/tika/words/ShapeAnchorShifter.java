/*
 * Measures the shape with ShapeBuilder and, if it is narrower than the target, builds a visitor
 * that moves each polyline and curve point right of the horizontal center by the missing width;
 * the shape's transform drives the visit, and path starts and ends need no work.
 */
package tika.words;

import tika.words.internal.CubicCurve;
import tika.words.internal.Drawer;
import tika.words.internal.GeometryPath;
import tika.words.internal.Glyph2;
import tika.words.internal.Matrix;
import tika.words.internal.Polyline;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.ShapeElement;

/**
 * Widens a shape to the given width by shifting the points right of its center
 */

final class ShapeAnchorShifter implements Drawer
{
    public static void applyShift(ShapeElement shape, float newAnchor) throws Exception
    {
        ShapeBuilder pb = new ShapeBuilder();
        Rect bounds = pb.getBounds((Glyph2) shape);
        // A shape already at least as wide is left untouched, so this never narrows.
        if (bounds.getWidth() >= newAnchor)
        {
            return;
        }

        ShapeAnchorShifter shift = new ShapeAnchorShifter(newAnchor, bounds);

        shape.getTransform().accept(shift);
    }

    private ShapeAnchorShifter(float newAnchor, Rect bounds)
    {
        // Example: left 10, width 40 and target 100 give threshold 30 and a shift of 60.
        threshold = bounds.getLeft() + bounds.getWidth() / 2;
        shifter = new Matrix();
        shifter.translate(newAnchor - bounds.getWidth(), 0);
    }

    @Override
    public final void startPath(GeometryPath s)
            {
            }

    @Override
    public final void endPath(GeometryPath s)
    {
    }

    @Override
    public final void visitPolyline(Polyline s)
    {
        for (int point = 0; point < s.getPoints().getCount(); point++)
        {
            s.getPoints().set(point, shiftPosition(s.getPoints().get(point)));
        }
    }

    @Override
    public final void visitCurve(CubicCurve su)
    {
        // Control points shift one by one, so a curve crossing the center is stretched.
        su.setPoint1(shiftPosition(su.getPoint1()));
        su.setPoint2(shiftPosition(su.getPoint2()));
        su.setPoint3(shiftPosition(su.getPoint3()));
        su.setPoint4(shiftPosition(su.getPoint4()));
    }

    private long shiftPosition(long position)
    {
        // The low 32 bits hold the x value as float bits; points exactly on the center stay put.
        int x = (int) position;
        float vx = Float.intBitsToFloat(x);
        if (vx > threshold)
        {
            return shifter.transformPoint(position);
        }
        return position;
    }

    private float threshold;
    private Matrix shifter;
}
