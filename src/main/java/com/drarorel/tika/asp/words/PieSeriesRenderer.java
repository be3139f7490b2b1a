/*
 * Builds chart shapes for pie slices and provides geometry helpers for slice labels and hit tests.
 * drawArc emits one flat slice: either a wedge closed through the center, or a ring piece between
 * two ellipses. drawSlices draws a slice with depth. It splits the angle range at quadrant
 * boundaries and inserts two side faces per non-empty piece, at indices taken from counters kept
 * across calls. It then appends up to two rim bands for pieces starting in [0, 180), and finally
 * an outline through the center with dash style 1. Because the counters persist, insert positions
 * depend on how many pieces earlier drawSlices calls on the same renderer produced. The static
 * helpers find a median angle by triangle areas and test whether a point lies in a sector or ring.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;
import java.util.ArrayList;

final class PieSeriesRenderer
{
    private ChartSeries series;
    private ChartBuildContext context;
    /**
     * Slot counters shared by every drawLabel call over the renderer's life. Each labeled piece
     * adds 2 to totalSlotCount, and also 2 to rightSlotCount or leftSlotCount when it starts in
     * [-90, 90) or [90, 270). They are only ever increased, so a new renderer starts its insert
     * indices from zero.
     */
    private int leftSlotCount = 0;
    private int rightSlotCount = 0;
    private int totalSlotCount = 0;

    PieSeriesRenderer(ChartSeries chartSeries, ChartBuildContext chartHostContext)
    {
        this.series = chartSeries;
        this.context = chartHostContext;
    }

    /**
     * Emits a flat slice from startAngle over sweepAngle. The outer arc is traced first, and the
     * path returns either through the ellipse center or backwards along the inner ellipse. The
     * shape is styled with getSecondaryPaint through applyPointEffects, which receives the current
     * container; this method itself appends nothing.
     */
    final void drawArc(double startAngle, double sweepAngle, RectF outerBounds, RectF innerBounds, int pointIndex) throws Exception
    {
        ShapeNode newShape = new ShapeNode();
        Subpath subPath = new Subpath();
        Arc outerArc = new Arc(outerBounds, startAngle, sweepAngle);
        subPath.appendFrom(outerArc);
        if (innerBounds.isEmpty())
        {
            // Empty inner bounds give a plain wedge: from the arc's end to the center and back to
            // its start, so the closed subpath is a pie sector.
            subPath.addLongs(new long[] { outerArc.getEndPoint(), outerArc.getCenter(), outerArc.getStartPoint() }, false);
        }
        else
        {
            // The inner arc runs backwards, starting at startAngle + sweepAngle with a negative
            // sweep, so the outline continues without crossing itself. For 30 over 60, the outer
            // arc goes from 30 to 90 and the inner arc from 90 back to 30.
            Arc innerArc = new Arc(innerBounds, startAngle + sweepAngle, -sweepAngle);
            subPath.addLine(outerArc.getEndPoint(), innerArc.getStartPoint());
            subPath.appendFrom(innerArc);
            subPath.addLine(innerArc.getEndPoint(), outerArc.getStartPoint());
        }
        subPath.setClosed(true);
        NodeUtils.addItem(newShape.getGeometry().getSubpaths(), subPath);
        AxisFormats.applyPointEffects(newShape, context.current(), series.getDataPointByIndex(pointIndex), getSecondaryPaint(), pointIndex);
    }

    /**
     * Draws one slice with depth z, where the translated copy of each outer arc forms its other
     * edge. Every piece's side faces are inserted inside the loop, and the rim bands and the
     * outline are appended only after it ends.
     */
    final void drawSlices(float z, double startAngle, double sweepAngle, RectF centerBounds, int pointIndex) throws Exception
    {
        // DoublePoint is used as an angle pair here: x holds the start and y the sweep, both in
        // degrees.
        DoublePoint angleGeom = new DoublePoint(startAngle, sweepAngle);
        DoublePoint[] segments = splitByQuadrant(angleGeom);
        double bandStartAngle = Double.NaN;
        double bandSweepAngle = 0;
        double wrapStartAngle = Double.NaN;
        double wrapSweepAngle = 0;
        boolean bandClosed = false;
        // Only y moves, so each translated rectangle keeps its width and height and is offset by z
        // along y.
        Transform zTransform = new Transform();
        zTransform.translate(0F, z);
        Arc[] arcPaths = new Arc[segments.length];
        for (int i = 0; i < segments.length; i++)
        {
            DoublePoint segment = segments[i];
            // The inset depends only on the piece's start angle, so pieces starting outside [0,
            // 180) use flattened bounds for their arcs and faces.
            RectF adjustedBounds = insetForAngle(centerBounds, segment.x);
            RectF innerBounds = zTransform.transformRect(adjustedBounds);
            Arc outerArc = new Arc(adjustedBounds, segment.x, segment.y);
            Arc innerArc = new Arc(innerBounds, segment.x + segment.y, -segment.y);
            drawLabel(segment, outerArc, innerArc, pointIndex);
            // Only pieces starting in [0, 180) feed the front rim, in up to two runs of adjacent
            // pieces: the first run, and one that wraps past zero after back-half pieces. NaN
            // marks "none yet", and drawBand returns when no piece qualified.
            if (segment.x >= 0 && segment.x < 180)
            {
                if (bandClosed)
                {
                    wrapSweepAngle += segment.y;
                    if (Double.isNaN(wrapStartAngle))
                    {
                        wrapStartAngle = segment.x;
                    }
                }
                else
                {
                    bandSweepAngle += segment.y;
                    if (Double.isNaN(bandStartAngle))
                    {
                        bandStartAngle = segment.x;
                    }
                }
            }
            else if (!Double.isNaN(bandStartAngle))
            {
                // A back-half piece after a front run ends that run for good, and later front
                // pieces go to the wrap run. For start 90 and sweep 300, the pieces start at 90,
                // 180, 270 and 0, so the band covers 90 over 90 and the wrap run covers 0 over 30.
                bandClosed = true;
            }
            arcPaths[i] = outerArc;
        }
        // Bands use the un-inset centerBounds even though back-half arcs were inset.
        drawBand(centerBounds, zTransform, pointIndex, bandStartAngle, bandSweepAngle);
        drawBand(centerBounds, zTransform, pointIndex, wrapStartAngle, wrapSweepAngle);
        // arcPaths is never empty, because splitByQuadrant returns at least one piece;
        // drawClosedPath relies on this for arcs[0].
        drawClosedPath(arcPaths, pointIndex);
    }

    /**
     * Builds the two radial faces of a piece, passing 50 for the start face and 75 for the end
     * face to ChartSeriesShapeDrawer.withAlpha through makeShape.
     */
    private void drawLabel(DoublePoint segment, Arc outerArc, Arc innerArc, int pointIndex) throws Exception
    {
        ArrayList<ShapeNode> labelGroup = new ArrayList<ShapeNode>(2);

        // Radial face at the start angle: start point → center → lower center → lower start point
        long[] joints = new long[] { outerArc.getStartPoint(), outerArc.getCenter(), innerArc.getCenter(), innerArc.getEndPoint() };
        ShapeNode linePath1 = makeShape(joints, pointIndex, 50F);
        // Radial face at the end angle: end point → center → lower center → lower end point
        long[] joints2 = new long[] { outerArc.getEndPoint(), outerArc.getCenter(), innerArc.getCenter(), innerArc.getStartPoint() };
        ShapeNode linePath2 = makeShape(joints2, pointIndex, 75F);

        // The faces are inserted as one group, so this choice fixes their order in the container.
        if (segment.x >= 90 && segment.x < 270)
        {
            // Left half: end face first, start face second
            NodeUtils.addItem(labelGroup, linePath2);
            NodeUtils.addItem(labelGroup, linePath1);
        }
        else
        {
            // Right half: start face first, end face second
            NodeUtils.addItem(labelGroup, linePath1);
            NodeUtils.addItem(labelGroup, linePath2);
        }

        // Zero-sweep pieces are dropped here, before labelSlot, so the counters skip them.
        // splitByQuadrant makes one when a range ends exactly on a multiple of 90: start 0, sweep
        // 90 yields 0 over 90 and 90 over 0.
        if (DoubleUtil.isZero(segment.y))
            return;

        int insertSlot = labelSlot(segment);
        context.current().insertAll(insertSlot, labelGroup);
    }

    // Index at which the side faces of a segment are inserted
    private int labelSlot(DoublePoint segment)
    {
        // Right-half pieces go to the end of the slot range. Left-half pieces go before all right
        // and left faces counted so far. Pieces starting at 270 or later go just before the
        // right-half faces, and starts below -90 go to index 0. Slots come from the counters
        // alone, not from the container's size. From zero counters, pieces at 90, 180, 270 and 0
        // get slots 0, 0, 4 and 6.
        int slot;
        if (segment.x >= -90 && segment.x < 90)
        {
            slot = totalSlotCount;
            rightSlotCount += 2;
        }
        else if (segment.x >= 90 && segment.x < 270)
        {
            slot = totalSlotCount - (rightSlotCount + leftSlotCount);
            leftSlotCount += 2;
        }
        else if (segment.x >= 270)
        {
            slot = totalSlotCount - rightSlotCount;
        }
        else
        {
            slot = 0;
        }
        totalSlotCount += 2;
        return slot;
    }

    /**
     * Builds a shape from the joint list, strokes it with the primary border style, then replaces
     * its fill with withAlpha of that fill and the given value before calling ensureFill.
     */
    private ShapeNode makeShape(long[] jointPtrs, int pointIndex, float z) throws Exception
    {
        ShapeNode shape = ShapeNode.ofLongs(jointPtrs, false, true);
        AxisFormats.applyPointStroke(shape, series.getDataPointByIndex(pointIndex), getPrimaryPaint(), pointIndex);
        shape.setFill(ChartSeriesShapeDrawer.withAlpha(shape.getFill(), z));
        AxisFormats.ensureFill(shape);
        return shape;
    }

    // Rim between the arcs and their translated copies across the front half
    private void drawBand(RectF outerBounds, Transform zTransform, int pointIndex, double startAngle, double sweepAngle) throws Exception
    {
        // A NaN start means no front piece fed this run, so no band is drawn.
        if (Double.isNaN(startAngle))
            return;
        // The rim spans the full bounds, not the inset ones, running from the outer arc across to
        // its translated copy.
        RectF innerBounds = zTransform.transformRect(outerBounds);
        ShapeNode band = buildBand(outerBounds, innerBounds, startAngle, sweepAngle);
        AxisFormats.applyPointStroke(band, series.getDataPointByIndex(pointIndex), getPrimaryPaint(), pointIndex);
        // The gradient is inverted over the union of both rectangles, so it covers the whole rim
        // height.
        band.setFill(ChartSeriesShapeDrawer.invertGradient(band.getFill(), true, RectF.union(outerBounds, innerBounds)));
        context.current().append(band);
    }

    /**
     * Same ring outline as drawArc's inner-bounds branch: the outer arc forward, a line to the
     * reversed inner arc, then a line back to the outer start.
     */
    private static ShapeNode buildBand(RectF outerBounds, RectF innerBounds, double startAngle, double sweepAngle)
    {
        Arc outerArc = new Arc(outerBounds, startAngle, sweepAngle);
        Arc innerArc = new Arc(innerBounds, startAngle + sweepAngle, -sweepAngle);
        ShapeNode band = new ShapeNode();
        Subpath bandPath = new Subpath();
        bandPath.appendFrom(outerArc);
        bandPath.addLine(outerArc.getEndPoint(), innerArc.getStartPoint());
        bandPath.appendFrom(innerArc);
        bandPath.addLine(innerArc.getEndPoint(), outerArc.getStartPoint());
        bandPath.setClosed(true);
        NodeUtils.addItem(band.getGeometry().getSubpaths(), bandPath);
        return band;
    }

    /**
     * Appends the outer arcs of all pieces in order into one closed subpath and closes it through
     * the first arc's center. It is stroked with the primary border style and appended after the
     * bands.
     */
    private void drawClosedPath(Arc[] arcs, int pointIndex) throws Exception
    {
        ShapeNode closedPath = new ShapeNode();
        Subpath closedSub = new Subpath();
        closedSub.setClosed(true);
        NodeUtils.addItem(closedPath.getGeometry().getSubpaths(), closedSub);
        for (Arc arc : arcs)
        {
            closedSub.appendFrom(arc);
        }
        // close through the center: last end point → first center → first start point
        long[] closingJoints = new long[] {
            arcs[arcs.length - 1].getEndPoint(),
            arcs[0].getCenter(),
            arcs[0].getStartPoint() };
        closedSub.addLongs(closingJoints, false);
        AxisFormats.applyPointStroke(closedPath, series.getDataPointByIndex(pointIndex), getPrimaryPaint(), pointIndex);
        AxisFormats.ensureFill(closedPath);
        closedPath.getStroke().setDashStyle(1);
        context.current().append(closedPath);
    }

    // Splits the angle range at every multiple of 90 degrees
    private static DoublePoint[] splitByQuadrant(DoublePoint angleGeom)
    {
        // Java's % keeps the dividend's sign, so a start of -30 stays -30 and falls in quadrant
        // -1, while 450 becomes 90.
        double startMod = angleGeom.x % 360.0;
        double endAngle = startMod + angleGeom.y;
        int startQuad = (int)Math.floor(startMod / 90.0);
        int endQuad = (int)Math.floor(endAngle / 90.0);
        if (startQuad == endQuad)
        {
            return new DoublePoint[] { new DoublePoint(startMod, angleGeom.y) };
        }
        // One piece per quadrant touched. For start 90 and sweep 300, the end is 390, the
        // quadrants run 1 to 4, and the pieces are 90 over 90, 180 over 90, 270 over 90 and 0 over
        // 30.
        DoublePoint[] result = new DoublePoint[endQuad - startQuad + 1];
        double currentStart = startMod;
        for (int q = startQuad; q <= endQuad; q++)
        {
            double boundary = (q + 1) * 90;
            if (boundary > endAngle)
                boundary = endAngle;
            // The last boundary is clamped to endAngle, and % 360.0 wraps starts that reach 360,
            // so later pieces start again from 0.
            result[q - startQuad] = new DoublePoint(currentStart, (boundary - currentStart) % 360.0);
            currentStart = boundary % 360.0;
        }
        return result;
    }

    // Bounds for angles outside [0, 180) are shrunk vertically
    static RectF insetForAngle(RectF bounds, double rx0)
    {
        // Starts in [0, 180) keep the bounds unchanged; so does a NaN start, since both
        // comparisons are false.
        if (!(rx0 < 0) && !(rx0 >= 180))
        {
            return bounds;
        }
        // The inset grows with how much wider than tall the bounds are. Width 200 and height 100
        // give r = 0.5 and an inset of about 8.33, so the result is 83.33 tall around the same
        // midline. Equal sides give r = 0 and no change.
        float r = 1.0F - bounds.getHeight() / bounds.getWidth();
        float inset = r * bounds.getHeight() / 6f;
        return new RectF(bounds.getX(), bounds.getY() + inset, bounds.getWidth(), bounds.getHeight() - inset * 2f);
    }

    // Triangle area of each one-degree step over a full turn (360 elements)
    static double[] computeArcAreas(double rx0, RectF bounds)
    {
        // For each of 360 consecutive one-degree arcs from rx0, forms the triangle of start point,
        // end point and center, and gets its area by Heron's formula from the three side lengths.
        double[] areas = new double[360];
        double rx = rx0;
        for (int i = 0; i < 360; i++, rx += 1.0)
        {
            Arc arc = new Arc(bounds, rx, 1.0);
            long start = arc.getStartPoint();
            long end = arc.getEndPoint();
            long center = arc.getCenter();
            // x is read as float bits from the low 32 bits of a packed point, and y through
            // FixedPoint.getY.
            double sideA = Math.sqrt(Math.pow(Float.intBitsToFloat((int)end) - Float.intBitsToFloat((int)start), 2.0) + Math.pow(FixedPoint.getY(end) - FixedPoint.getY(start), 2.0));
            double sideB = Math.sqrt(Math.pow(Float.intBitsToFloat((int)end) - Float.intBitsToFloat((int)center), 2.0) + Math.pow(FixedPoint.getY(end) - FixedPoint.getY(center), 2.0));
            double sideC = Math.sqrt(Math.pow(Float.intBitsToFloat((int)center) - Float.intBitsToFloat((int)start), 2.0) + Math.pow(FixedPoint.getY(center) - FixedPoint.getY(start), 2.0));

            double hp = (sideA + sideB + sideC) / 2.0;
            areas[i] = Math.sqrt(hp * (hp - sideA) * (hp - sideB) * (hp - sideC));
        }
        return areas;
    }

    // Triangle areas of the arc split into equal steps
    private static double[] computeSegmentAreas(double rx0, double sweepAngle, RectF bounds)
    {
        // A zero sweep yields a single zero area, which medianAngle turns into the normalized rx0.
        if (DoubleUtil.isZero(sweepAngle))
            return new double[] { 0 };
        double step;
        int count;
        // Sweeps of 10 degrees or more use ceil(sweep) one-degree steps, so 25.4 gives 26 steps.
        // Smaller sweeps always get ten steps of sweep/10.
        if (sweepAngle >= 10.0)
        {
            step = 1.0;
            count = (int)Math.ceil(sweepAngle);
        }
        else
        {
            step = sweepAngle / 10.0;
            count = 10;
        }
        double[] areas = new double[count];
        double rx = rx0;
        for (int i = 0; i < count; i++, rx += step)
        {
            Arc arc = new Arc(bounds, rx, step);
            long start = arc.getStartPoint();
            long end = arc.getEndPoint();
            long center = arc.getCenter();
            double sideA = Math.sqrt(Math.pow(Float.intBitsToFloat((int)end) - Float.intBitsToFloat((int)start), 2.0) + Math.pow(FixedPoint.getY(end) - FixedPoint.getY(start), 2.0));
            double sideB = Math.sqrt(Math.pow(Float.intBitsToFloat((int)end) - Float.intBitsToFloat((int)center), 2.0) + Math.pow(FixedPoint.getY(end) - FixedPoint.getY(center), 2.0));
            double sideC = Math.sqrt(Math.pow(Float.intBitsToFloat((int)center) - Float.intBitsToFloat((int)start), 2.0) + Math.pow(FixedPoint.getY(center) - FixedPoint.getY(start), 2.0));
            double hp = (sideA + sideB + sideC) / 2.0;
            areas[i] = Math.sqrt(hp * (hp - sideA) * (hp - sideB) * (hp - sideC));
        }
        return areas;
    }

    // Angle that splits the arc's area in half
    static double medianAngle(double rx0, double sweepAngle, RectF R)
    {
        // When DoubleUtil.areEqual, given 1.0, accepts width and height as equal, equal angles
        // cover equal areas, so the bisector is returned directly.
        if (DoubleUtil.areEqual(R.getWidth(), R.getHeight(), 1.0))
        {
            return DoubleUtil.normalizeDegrees(rx0 + sweepAngle / 2.0);
        }
        double[] areas = computeSegmentAreas(rx0, sweepAngle, R);
        double total = 0;
        for (int i = 0; i < areas.length; i++)
            total += areas[i];
        double half = total / 2.0;
        double sum = 0;
        int idx = 0;
        for (; idx < areas.length; idx++)
        {
            sum += areas[idx];
            if (sum >= half)
                break;
        }
        // idx is the first step where the running area reaches half the total, and the result lies
        // at the end of that step. Steps are measured as sweep / areas.length: for sweep 5 they
        // are 0.5 wide, so a half reached at idx 4 gives rx0 + 2.5.
        return DoubleUtil.normalizeDegrees(rx0 + (idx + 1) * (sweepAngle / areas.length));
    }

    // Whether the point lies in the sector, using the same inner radius for both axes
    static boolean hitTestSector(long px, long py, double startAngle, double sweepAngle, float outerX, float outerY, float innerR)
    {
        return hitTestSectorRing(px, py, startAngle, sweepAngle, outerX, outerY, innerR, innerR);
    }

    // Whether the point lies inside the outer ellipse, outside the inner one and within the angle range
    static boolean hitTestSectorRing(long px, long py, double startAngle, double sweepAngle, float outerX, float outerY, float innerX, float innerY)
    {
        // Points outside the outer ellipse fail at once. Points inside the inner ellipse fail
        // unless either inner radius is zero, which means there is no hole.
        if (!isInsideEllipse(px, py, outerX, outerY))
            return false;
        if (DoubleUtil.isZero(innerX) || DoubleUtil.isZero(innerY) || !isInsideEllipse(px, py, innerX, innerY))
        {
            double ang = computeAngle(px, py);
            // A negative sweep is rewritten as the same range running forward from its other end.
            if (sweepAngle < 0)
            {
                startAngle += sweepAngle;
                sweepAngle = Math.abs(sweepAngle);
            }
            // A sweep of a full turn or more matches every angle.
            if (sweepAngle >= 360)
            {
                return true;
            }
            double rx = DoubleUtil.normalizeDegrees(startAngle);
            double ry = DoubleUtil.normalizeDegrees(rx + sweepAngle);
            // When the normalized end lies below the normalized start, the range crosses zero. An
            // angle then passes if it lies from the start up to 360, or at or below the end.
            if (rx > ry)
            {
                return ang >= rx && ang <= 360.0 || ang <= ry;
            }
            return ang >= rx && ang <= ry;
        }
        return false;
    }

    // Angle in degrees of the first point as seen from the second
    static double computeAngle(long px, long py)
    {
        // The offset from the second point to the first is packed into one value, and atan2 of its
        // y over its x gives the direction in degrees.
        long slope = FixedPoint.pack(Float.intBitsToFloat((int)px) - Float.intBitsToFloat((int)py), FixedPoint.getY(px) - FixedPoint.getY(py));
        double sv = FixedPoint.getY(slope);
        double cv = Float.intBitsToFloat((int)slope);
        double angle = Math.toDegrees(Math.atan2(sv, cv));
        return DoubleUtil.normalizeDegrees(angle);
    }

    // Whether the first point lies inside the ellipse with radii a and b around the second
    private static boolean isInsideEllipse(long px, long py, float a, float b)
    {
        long slope = FixedPoint.pack(Float.intBitsToFloat((int)px) - Float.intBitsToFloat((int)py), FixedPoint.getY(px) - FixedPoint.getY(py));
        long xi = slope;
        long yi = slope;
        // xi and yi hold the same offset, so the test is x²/a² + y²/b² ≤ 1, with points on the
        // boundary counted as inside.
        return (Float.intBitsToFloat((int)xi) * Float.intBitsToFloat((int)yi) / (a * a) + FixedPoint.getY(yi) * FixedPoint.getY(yi) / (b * b)) <= 1;
    }

    /**
     * The border style strokes the side faces, rim bands and closing outline; the emphasized style
     * is used only in drawArc.
     */
    private ChartLayoutAdapter getPrimaryPaint()
    {
        return context.getMetrics().getBorderStyle();
    }

    private ChartLayoutAdapter getSecondaryPaint()
    {
        return context.getMetrics().getEmphasizedBorderStyle();
    }
}
