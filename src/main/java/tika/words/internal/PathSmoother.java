/*
 * Rebuilds a path so that every segment is a cubic curve. Each straight step of a polyline becomes
 * a cubic whose controls sit on the line, and existing curves are copied as they are. A closed
 * contour also gets a closing cubic from its last point back to its first. As a Drawer it relies
 * on beginSubPath resetting hasStart before addLines and addCurve record the contour's start and
 * last points, which drawItem then uses.
 */
package tika.words.internal;

public final class PathSmoother implements Drawer
{
    public static ShapeContext smooth(ShapeContext path)
        throws Exception
    {
        ShapeContext flat;

        flat = new ShapeContext(smoothPath(path.getTransform()));
        flat.setGeometry(path.getGeometry());
        flat.setFill(path.getFill());
        return flat;
    }

    public static PathList smoothPath(PathList path)
        throws Exception
    {
        PathSmoother ps;

        ps = new PathSmoother();
        path.accept(ps);
        return ps.result;
    }

    @Override
    public final void beginSubPath(GeometryPath contour)
    {
        current = new GeometryPath();
        current.setClosed(contour.isClosed());
        hasStart = false;
    }

    @Override
    public final void drawItem(GeometryPath item)
    {
        // An empty contour never sets hasStart, so no closing curve is added even when it is
        // closed.
        if (this.current.isClosed() && this.hasStart)
        {
            CollectionUtil.addItem(this.current.getSegments(),
                curveBetween(this.lastPoint, this.startX));
        }
        CollectionUtil.addItem(this.result.getPaths(), this.current);
    }

    @Override
    public final void addLines(Polyline item)
    {
        long x1, x2;

        // A single-point polyline adds no segment but still records the start and last point.
        // Points A, B, C give curves A-B and B-C, with C as the last point.
        if (item.getPoints().getCount() == 0) return;
        x1 = item.getPoints().get(0);
        if (!hasStart)
        {
            startX = x1;
            hasStart = true;
        }
        for (int i = 1; i < item.getPoints().getCount(); i++)
        {
            x2 = item.getPoints().get(i);
            CollectionUtil.addItem(current.getSegments(), curveBetween(x1, x2));
            x1 = x2;
        }
        lastPoint = x1;
    }

    // A straight segment expressed as a cubic curve with both controls at its midpoint.
    private static CubicCurve curveBetween(long p1, long p2)
    {
        long previousPoint;
        LineSegment segment;

        segment = new LineSegment(p1, p2);
        previousPoint = segment.pointAt(segment.getLength() * .5f);
        return new CubicCurve(p1, previousPoint, previousPoint, p2);
    }

    @Override
    public final void addCurve(CubicCurve item)
    {
        if (!hasStart)
        {
            startX = item.getStart();
            hasStart = true;
        }
        CollectionUtil.addItem(current.getSegments(), item);
        lastPoint = item.getEnd();
    }

    private GeometryPath current;
    private boolean hasStart;

    /**
     * Packed points; they are meaningful only after hasStart has been set in the current contour.
     */
    private long startX = 0;
    private long lastPoint = 0;
    private PathList result = new PathList();
}
