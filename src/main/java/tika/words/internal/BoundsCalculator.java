/*
 * Computes the axis-aligned bounding rectangle of a PathList, a single GeometryPath or a single
 * segment by acting as the PathListener for a walk over it. Each public entry point makes a fresh
 * instance, sets the tolerance and snap mode, lets the structure call back into it, and returns
 * the accumulated rectangle. Polylines, curves and the closing edge of closed paths each give a
 * box that is inflated first and then unioned into the running result.
 */
package tika.words.internal;

public final class BoundsCalculator implements PathListener {
    /**
     * 计算提供的路径列表的边界，并返回结果。
     *
     * @param pl 要计算其边界的路径列表。
     * @return 一个矩形，包含输入路径中的所有点。
     */
    public static FloatRect calculate(PathList pl) throws Exception {
        return BoundsCalculator.compute(pl, 0f, false);
    }

    /**
     * 计算所提供路径的边界，并将指定的边距应用到边界，然后返回结果。
     *
     * @param pl 要计算其边界的路径列表。
     * @param margin 向每个边缘添加的余量。
     * @return 一个矩形，包含输入路径中的所有点。
     */
    public static FloatRect calculateWithMargin(PathList pl, float margin) throws Exception {
        return BoundsCalculator.compute(pl, margin, false);
    }

    /**
     * 计算路径列表的边界并按容差扩展；宽度或高度为零的边界在该方向上不扩展。
     *
     * @param pl 要计算其边界的路径列表。
     * @param tolerance 用于扩展边界的容差。
     * @return 一个矩形，包含输入路径中的所有点。
     */
    public static FloatRect calculateSnapped(PathList pl, float tolerance) throws Exception {
        return BoundsCalculator.compute(pl, tolerance, true);
    }

    /**
     * The tolerance is applied to each segment box before the union, not once to the final
     * rectangle; an instance holds walk state and is used for a single walk only.
     */
    private static FloatRect compute(PathList pl, float tolerance, boolean snapZero) throws Exception {
        var bc = new BoundsCalculator();
        bc.tolerance = tolerance;
        bc.snapZero = snapZero;
        pl.accept(bc);
        return bc.bounds;
    }

    /**
     * 计算单条路径的边界。
     *
     * @param p 要计算其边界的路径。
     */
    public static FloatRect calculatePath(GeometryPath p) throws Exception {
        // Tolerance stays 0 and snap mode stays off here; a path with no segments yields
        // FloatRect.EMPTY.
        var bc = new BoundsCalculator();
        p.accept(bc);
        return bc.bounds;
    }

    public static FloatRect calculateElement(PathSegment element) throws Exception {
        var bc = new BoundsCalculator();
        element.accept(bc);
        return bc.bounds;
    }

    @Override
    public void addPath(GeometryPath p) {
    }

    @Override
    public void drawItem(GeometryPath p) {
        // 闭合路径还包含从终点回到起点的线段
        if (p.isClosed() && p.getSegments().size() > 0)
            unionBounds(CollectionUtil.getBounds(new long[]{p.getEnd(), p.getStart()}));
    }

    @Override
    public void addPolyline(Polyline pl) {
        unionBounds(CollectionUtil.getPointListBounds(pl.getPoints()));
    }

    @Override
    public void addCurve(CubicCurve cc) {
        // Uses a new curve calculator for each curve, and its result is unioned like any polyline
        // box.
        var abc = new CurveBoundsCalculator();
        var b = abc.calculate(cc);
        unionBounds(b);
    }

    /**
     * The first box is taken as it is, even if EMPTY. After that, an EMPTY result is replaced by
     * the next box, and EMPTY boxes never enter a union, so an empty segment never changes a
     * non-empty result.
     */
    private void unionBounds(FloatRect b) {
        var snapped = applySnap(b);

        if (hasBounds) {
            // Bounds already exist, so take the union; empty rectangles are skipped.
            if (FloatRect.areEqual(bounds, FloatRect.EMPTY)) {
                bounds = snapped;
            } else if (!FloatRect.areEqual(snapped, FloatRect.EMPTY)) {
                bounds = FloatRect.union(bounds, snapped);
            }
        } else {
            // First element: its bounds become the result.
            bounds = snapped;
            hasBounds = true;
        }
    }

    private FloatRect applySnap(FloatRect b) {
        var leftTol = tolerance;
        var rightTol = tolerance;

        // In snap mode a zero-width box passes 0 as the first inflate amount and a zero-height box
        // passes 0 as the second; with tolerance 2, a box of width 0 and height 5 becomes
        // inflate(b, 0, 2).
        if (snapZero) {
            if (b.getWidth() == 0)
                leftTol = 0;
            if (b.getHeight() == 0)
                rightTol = 0;
        }

        return FloatRect.inflate(b, leftTol, rightTol);
    }

    private FloatRect bounds = FloatRect.EMPTY;
    /**
     * Stays false until the first box arrives, which separates "nothing visited yet" from a
     * visited empty box.
     */
    private boolean hasBounds;
    private float tolerance;
    private boolean snapZero;
}
