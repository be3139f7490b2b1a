/*
 * Turns a Geometry into drawing nodes after setting the adjustments' size from the context's
 * minimum x and y, so guide formulas are evaluated for that size. buildShape renders every path
 * into one ShapeElement, while buildPath gives each path its own ShapeElement inside a Canvas2.
 * For a clipped preset rectangle, buildPath then moves the ends of the outline's edges by an
 * amount based on the stroke width.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.PointList;

final class ShapeBuilder 
{
    private ShapeBuilder(Geometry geometry)
    {
        this.geometry = geometry;
    }

    static tika.words.internal.ShapeElement buildShape(Geometry geometry, DrawingContext context)
    {
        ShapeBuilder builder = new ShapeBuilder(geometry);
        return builder.createShape(context);
    }

    static tika.words.internal.Canvas2 buildPath(Geometry geometry, DrawingContext context) throws Exception
    {
        ShapeBuilder builder = new ShapeBuilder(geometry);
        return builder.createPath(context);
    }

    private tika.words.internal.ShapeElement createShape(DrawingContext context)
    {
        this.geometry.getAdjustments().setSize(context.getMinX(), context.getMinY());

        tika.words.internal.ShapeElement shape = new tika.words.internal.ShapeElement();

        for (DrawingObject element : this.geometry.getPaths())
        {
            PathRenderer.render(element, shape, context);
        }

        // A shape with no rendered paths is returned as null instead of as an empty shape.
        if (shape.getTransform().getCount() == 0)
        {
            return null;
        }

        return shape;
    }

    private tika.words.internal.Canvas2 createPath(DrawingContext context) throws Exception
    {
        this.geometry.getAdjustments().setSize(context.getMinX(), context.getMinY());

        tika.words.internal.Canvas2 path = new tika.words.internal.Canvas2();

        for (DrawingObject element : this.geometry.getPaths())
        {
            // Paths that render to null are left out, so the canvas may have fewer children than
            // the geometry has paths.
            tika.words.internal.ShapeElement child = PathRenderer.createRender(element, context);
            if (child != null)
                path.add(child);
        }

        adjustRect(path, context);

        return path;
    }

    /**
     * The change applies only to a clipped "rect" preset rendered as one stroked shape holding one
     * path of exactly three segments.
     */
    private void adjustRect(Canvas2 p, DrawingContext context)
    {
        if (!context.isClipped())
        {
            return;
        }

        if (!"rect".equals(this.geometry.getText()))
        {
            return;
        }

        if (p.getCount() != 1)
        {
            return;
        }

        tika.words.internal.ShapeElement shape = (tika.words.internal.ShapeElement)p.getChild(0);
        if (shape.getTransform().getCount() != 1) return;
        if (shape.getGeometry() == null) return;
        tika.words.internal.GeometryPath path = (tika.words.internal.GeometryPath) shape.getTransform().getPaths().get(0);
        if (path.getCount() != 3) return;

        double amin = Math.min(context.getMinX(), context.getMinY());
        float xlo1, ylo1, xlo2, yhi2;
        
        // When the smaller side is below the stroke width, the offset is width divided by that
        // side; otherwise it is half the width. Width 4 with a smallest side of 100 gives 2, and
        // with a side of 1 it gives 4.
        if (amin < shape.getGeometry().getWidth())
        {
        	xlo1 = ylo1 = xlo2 = yhi2 = shape.getGeometry().getWidth() / (float) amin;
        }
        else
        {
        	xlo1 = ylo1 = xlo2 = yhi2 = shape.getGeometry().getWidth() / 2f;
        }

        // Each segment's first point is moved by the first pair of offsets and its second point by
        // the second pair; segment 0 with offset 2 moves its start by (-2, -2) and its end by (2,
        // -2).
        movePoint(path, 0, -xlo1, -ylo1, xlo2, -yhi2);
        movePoint(path, 1, xlo1, -ylo1, xlo2, yhi2);
        movePoint(path, 2, xlo1, ylo1, -xlo2, yhi2);
    }

    private static void movePoint(tika.words.internal.GeometryPath path, int index, float dx1, float dy1, float dx2, float dy2)
    {
        // Segments that are not polylines are left unchanged.
        tika.words.internal.Polyline polyline = CollectionUtil.castOrNull(path.getSegments().get(index), tika.words.internal.Polyline.class);
        if (polyline != null)
        {
            offsetPoint(polyline.getPoints(), 0, dx1, dy1);
            offsetPoint(polyline.getPoints(), 1, dx2, dy2);
        }
    }

    private static void offsetPoint(PointList pl, int index, float dx, float dy)
    {
        long p = pl.get(index);
        // x is read from the low 32 bits as float bits, shifted with y, and packed back in the
        // same place in the list.
        pl.set(index, PackedPoint.pack(Float.intBitsToFloat((int)p) + dx, PackedPoint.unpackY(p) + dy));
    }

    private Geometry geometry;
}
