/*
 * Replaces every cubic curve in a path with sampled points, producing a path made only of
 * polylines that keeps the winding rule; flatten also keeps the stroke geometry and fill. A
 * PathFlattener is used as a Drawer visitor. flattenPath sets its tolerance and minimum step, then
 * accept drives beginSubPath, addLines or addCurve, and drawItem for each contour. beginSubPath
 * must run first for each contour, since it creates the GeometryPath and the single Polyline. Both
 * copied lines and curve samples are appended to that Polyline.
 */
package tika.words.internal;

public final class PathFlattener implements Drawer
{
    public static ShapeContext flatten(ShapeContext path, boolean useAccurateFlatness)
        throws Exception
    {
        ShapeContext flat;

        flat = new ShapeContext(flattenPath(path.getTransform(), useAccurateFlatness));
        flat.setGeometry(path.getGeometry());
        flat.setFill(path.getFill());
        return flat;
    }

    public static PathList flattenPath(PathList path, boolean useAccurateFlatness)
        throws Exception
    {
        PathFlattener pf;

        pf = new PathFlattener();
        if (useAccurateFlatness)
        {
            pf.tolerance = .025f;
            pf.minStep = .025f;
        }
        else
        {
            pf.tolerance = 0.15f;
            pf.minStep = 0.1f;
        }
        pf.tolerance = MathUtil.clamp(pf.tolerance, .01f, .5f);
        pf.minStep = MathUtil.clamp(pf.minStep, .01f, .5f);
        // The step floor may not exceed the tolerance; after clamping to [.01, .5] the accurate
        // and coarse settings both already satisfy this.
        if (pf.minStep > pf.tolerance) pf.minStep = pf.tolerance;
        path.accept(pf);
        pf.result.setWindingRule(path.getWindingRule());
        return pf.result;
    }

    @Override
    public final void beginSubPath(GeometryPath contour)
    {
        current = new GeometryPath();
        current.setClosed(contour.isClosed());
        lines = new Polyline();
    }

    @Override
    public final void drawItem(GeometryPath contour)
    {
        // Each contour becomes exactly one polyline segment, however many lines and curves it
        // held.
        CollectionUtil.addItem(current.getSegments(), lines);
        CollectionUtil.addItem(result.getPaths(), current);
    }

    @Override
    public final void addLines(Polyline item)
    {
        lines.getPoints().addAll(item.getPoints());
        lines.removeDuplicates(false);
    }

    @Override
    public final void addCurve(CubicCurve item)
    {
        subdivide(item, tolerance, minStep);
        lines.removeDuplicates(false);
    }

    private void subdivide(CubicCurve curve, float tolerance, float minStep)
    {
        if (curve == null) return;

        float step, t, sinceLast;
        double delta;
        LineSegment baseLine;

        step = 1.0f;
        baseLine = new LineSegment(curve.getStart(), curve.getEnd());
        // When both control points lie on the chord the curve is straight, and a step of 1 samples
        // only t = 0 and t = 1.
        if (!baseLine.containsPoint(curve.getControl1()) ||
            !baseLine.containsPoint(curve.getControl2()))
        {
            step = stepFor(curve, tolerance, minStep);
        }
        // sinceLast starts at tolerance, so the point at t = 0 is always emitted. The bound 1 +
        // step / 2 lets float drift still reach the end, which is clamped to 1 below.
        for (t = 0, sinceLast = tolerance; t <= 1 + step / 2; t += step)
        {
            delta = curve.flatnessAt(t);
            sinceLast += step;
            if (delta > .003 || sinceLast >= tolerance || t >= 1)
            {
                if (t > 1) t = 1;
                this.lines.getPoints().add(curve.pointAt(t));
                sinceLast = 0;
            }
        }
    }

    private static float stepFor(CubicCurve crv, float tolerance, float minStep)
    {
        float step;

        // Longer curves get finer steps. A length of 25 gives (25 - 5) / 10 = 2, so 0.15 / 3 =
        // 0.05, which is then raised to a minStep of 0.1. Lengths below 15 keep the full
        // tolerance.
        step = tolerance / ((int) ((crv.getLength() - 5.0) / 10) + 1);
        if (step < minStep) step = minStep;
        return step;
    }

    private PathList result = new PathList();
    private GeometryPath current;
    private Polyline lines;

    /**
     * Defaults only; flattenPath always overwrites both before traversal.
     */
    private float tolerance = .15f;
    private float minStep = 0.1f;

}
