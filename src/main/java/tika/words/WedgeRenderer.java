/*
 * Builds the shape elements for one pie or doughnut slice, formats them through ChartRenderUtil,
 * and adds them to plot.current(). drawSlice makes a flat wedge or ring segment. drawArcSlices
 * makes a slice with depth: it splits the arc at every multiple of 90 degrees, puts the two side
 * faces of each piece into draw-order slots, adds the curved wall between the arc and a copy moved
 * by yOffset for pieces starting in [0,180), and finally adds the outline over the outer arcs. The
 * slot counters live on the instance and keep growing across drawArcSlices calls, so call order
 * decides where later faces land. The static helpers find the angle that splits an elliptical
 * slice's area in half and test whether a packed point lies inside a slice, minus an optional
 * hole.
 */
package tika.words;

import java.util.ArrayList;
import java.util.List;
import tika.words.internal.ArcDescriptor;
import tika.words.internal.CollectionUtil;
import tika.words.internal.GeometryPath;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PointUtil;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;

final class WedgeRenderer {

    private ChartSeries series;
    private RenderContext3 plot;

    /**
     * Slot counters shared by every drawArcSlices call on this instance; slotFor advances them and
     * nothing here resets them.
     */
    private int leftSlots;
    private int rightSlots;
    private int slotCount;

    WedgeRenderer(ChartSeries series, RenderContext3 plot) {
        this.series = series;
        this.plot = plot;
    }

    /**
     * Traces the outer arc, then closes either through the arc's centerPoint (empty innerRect, a
     * plain wedge) or back along innerRect's arc in reverse (a ring segment). The secondary brush
     * is used here, while every other shape in this class uses the primary one.
     */
    final void drawSlice(double startAngle, double sweep, Rect outerRect, Rect innerRect, int pointIndex) throws Exception {
        ShapeElement elem = new ShapeElement();
        GeometryPath path = new GeometryPath();
        ArcDescriptor outerArc = new ArcDescriptor(outerRect, startAngle, sweep);
        path.addShape(outerArc);
        if (innerRect.isEmpty()) {
            long[] pts = new long[]{outerArc.endPoint(), outerArc.centerPoint(), outerArc.startPoint()};
            path.addLongs(pts, false);
        } else {
            // Starting at startAngle + sweep with a negated sweep walks the inner arc backwards,
            // so its start meets the outer arc's end.
            ArcDescriptor innerArc = new ArcDescriptor(innerRect, startAngle + sweep, -sweep);
            path.addLine(outerArc.endPoint(), innerArc.startPoint());
            path.addShape(innerArc);
            path.addLine(innerArc.endPoint(), outerArc.startPoint());
        }
        path.setClosed(true);
        List<GeometryPath> paths = elem.getTransform().getPaths();
        CollectionUtil.addPath(paths, path);

        ChartRenderUtil.renderSeriesFormat(elem, plot.current(), series.getPointByIndex(pointIndex), getSecondaryBrush(), pointIndex);
    }

    final void drawArcSlices(float yOffset, double startAngle, double sweep, Rect outerRect, int pointIndex) throws Exception {
        // horizontal carries the start angle and vertical the sweep, here and in every piece
        // splitByQuadrant returns.
        Vector2 arc = new Vector2(startAngle, sweep);
        Vector2[] split = splitByQuadrant(arc);
        // Maps each top rect to its bottom copy: the same ellipse moved by yOffset along y.
        Matrix transform = new Matrix();
        transform.translate(0, yOffset);
        ArcDescriptor[] outerArcs = new ArcDescriptor[split.length];
        double bottomStartAngle = Double.NaN;
        double bottomSweepAngle = 0;
        double wrapStartAngle = Double.NaN;
        double wrapSweepAngle = 0;
        boolean bottomClosed = false;
        for (int i = 0; i < split.length; i++) {
            Vector2 posSweep = split[i];
            Rect adjustedOuterRect = adjustBounds(outerRect, posSweep.horizontal);
            Rect bottomOuterRect = transform.mapRect(adjustedOuterRect);
            ArcDescriptor outerArc = new ArcDescriptor(adjustedOuterRect, posSweep.horizontal, posSweep.vertical);
            // The bottom arc runs backwards from the piece's end, so its end point lies at the
            // piece's start angle, which drawSegment pairs with the top start point.
            ArcDescriptor innerArc1 = new ArcDescriptor(bottomOuterRect, posSweep.horizontal + posSweep.vertical, -posSweep.vertical);
            drawSegment(posSweep, outerArc, innerArc1, pointIndex);
            // Only pieces starting in [0, 180) add to the bottom edge, in up to two runs of
            // adjacent pieces: the first run, and one that wraps past zero after back-half pieces.
            // Each run starts at its first piece and its sweep is their sum. If no piece
            // qualifies, the start stays NaN and drawEdge draws nothing.
            if (posSweep.horizontal >= 0 && posSweep.horizontal < 180) {
                if (bottomClosed) {
                    wrapSweepAngle += posSweep.vertical;
                    if (Double.isNaN(wrapStartAngle)) {
                        wrapStartAngle = posSweep.horizontal;
                    }
                } else {
                    bottomSweepAngle += posSweep.vertical;
                    if (Double.isNaN(bottomStartAngle)) {
                        bottomStartAngle = posSweep.horizontal;
                    }
                }
            } else if (!Double.isNaN(bottomStartAngle)) {
                bottomClosed = true;
            }
            outerArcs[i] = outerArc;
        }
        // Both wall runs use the unadjusted outerRect; a run whose start is still NaN draws
        // nothing.
        drawEdge(outerRect, transform, pointIndex, bottomStartAngle, bottomSweepAngle);
        drawEdge(outerRect, transform, pointIndex, wrapStartAngle, wrapSweepAngle);
        drawOutline(outerArcs, pointIndex);
    }

    private void drawSegment(Vector2 posSweep, ArcDescriptor outerArc, ArcDescriptor innerArc, int seriesIndex) throws Exception {
        // Two side faces of one segment, ordered by the half of the ellipse the segment starts in
        ArrayList<ShapeElement> segments = new ArrayList<>(2);
        // Face at the piece's start angle: top start, top center, bottom center, bottom start.
        long[] topPts = new long[]{outerArc.startPoint(), outerArc.centerPoint(), innerArc.centerPoint(), innerArc.endPoint()};
        ShapeElement top = createFilledShape(topPts, seriesIndex, 50);
        // Face at the piece's end angle, built the same way from the arc end points.
        long[] outerPts = new long[]{outerArc.endPoint(), outerArc.centerPoint(), innerArc.centerPoint(), innerArc.startPoint()};
        ShapeElement outer = createFilledShape(outerPts, seriesIndex, 75);
        // Pieces starting in [90,270) list the end face first; all others list the start face
        // first.
        if (posSweep.horizontal >= 90 && posSweep.horizontal < 270) {
            CollectionUtil.addShape(segments, outer);
            CollectionUtil.addShape(segments, top);
        } else {
            CollectionUtil.addShape(segments, top);
            CollectionUtil.addShape(segments, outer);
        }
        // A zero-width piece, such as the trailing one splitByQuadrant makes when an arc ends on a
        // multiple of 90, adds nothing and leaves the slot counters unchanged.
        if (MathUtil.isNearZero(posSweep.vertical)) return;

        int slot = slotFor(posSweep);
        plot.current().addShapes(slot, segments);
    }

    // Draw-order slot for a segment, chosen by the quadrant it starts in
    private int slotFor(Vector2 posSweep) {
        // Trace from zero counters: a piece at 0 gets slot 0 (left 2, count 2); one at 90 gets
        // 2-(2+0)=0 (right 2, count 4); one at 180 gets 4-(2+2)=0 (right 4, count 6); one at 270
        // gets 6-2=4. Starts below -90 keep slot 0.
        int slot = 0;

        if (posSweep.horizontal >= -90 && posSweep.horizontal < 90) {
            slot = slotCount;
            leftSlots += 2;
        } else if (posSweep.horizontal >= 90 && posSweep.horizontal < 270) {
            slot = slotCount - (leftSlots + rightSlots);
            rightSlots += 2;
        } else if (posSweep.horizontal >= 270) {
            slot = slotCount - leftSlots;
        }
        // Each counted piece reserves two slots, one per face, whichever branch it took.
        slotCount += 2;
        return slot;
    }

    private ShapeElement createFilledShape(long[] pts, int pointIndex, float scaleBy) throws Exception {
        ShapeElement elem = ShapeElement.fromLongArray(pts, false, true);
        ChartRenderUtil.renderPointFormat(elem, series.getPointByIndex(pointIndex), getPrimaryBrush(), pointIndex);
        // drawSegment passes 50 for the start face and 75 for the end face, so the two faces get
        // differently scaled fills.
        elem.setFill(ChartSeriesShapes.scaleImage(elem.getFill(), scaleBy));
        ChartRenderUtil.fixEmptyLabel(elem);
        return elem;
    }

    private void drawEdge(Rect outerRect, Matrix transform, int seriesIndex, double startAngle, double sweepAngle) throws Exception {
        if (Double.isNaN(startAngle)) return;
        Rect innerRect = outerRect;
        Rect bottomOuterRect = transform.mapRect(innerRect);

        // innerRect is passed as buildWedgeShape's outer rect and the moved copy as its inner
        // rect, so the band spans the top and bottom arcs at the same angles.
        ShapeElement wedge = buildWedgeShape(innerRect, bottomOuterRect, startAngle, sweepAngle);
        ChartRenderUtil.renderPointFormat(wedge, series.getPointByIndex(seriesIndex), getPrimaryBrush(), seriesIndex);
        Brush fill = wedge.getFill();
        // The fill is rotated relative to the union of the top and bottom rects.
        fill = ChartSeriesShapes.rotateFill(fill, true, Rect.unionOf(innerRect, bottomOuterRect));
        wedge.setFill(fill);
        plot.current().addShape(wedge);
    }

    /**
     * Closed band: the arc on outerRect, a line across, the same angles on innerRect traversed
     * backwards, and a line back to the start.
     */
    private static ShapeElement buildWedgeShape(Rect outerRect, Rect innerRect, double startAngle, double sweepAngle) {
        ArcDescriptor outerArc = new ArcDescriptor(outerRect, startAngle, sweepAngle);
        ArcDescriptor innerArc = new ArcDescriptor(innerRect, startAngle + sweepAngle, -sweepAngle);
        ShapeElement wedge = new ShapeElement();
        GeometryPath path = new GeometryPath();
        path.addShape(outerArc);
        path.addLine(outerArc.endPoint(), innerArc.startPoint());
        path.addShape(innerArc);
        path.addLine(innerArc.endPoint(), outerArc.startPoint());
        path.setClosed(true);

        List<GeometryPath> paths = wedge.getTransform().getPaths();
        CollectionUtil.addPath(paths, path);
        return wedge;
    }

    private void drawOutline(ArcDescriptor[] outerArcs, int seriesIndex) throws Exception {
        ShapeElement edge = new ShapeElement();
        GeometryPath path = new GeometryPath();
        path.setClosed(true);
        List<GeometryPath> paths = edge.getTransform().getPaths();
        CollectionUtil.addPath(paths, path);
        for (ArcDescriptor arc : outerArcs) {
            path.addShape(arc);
        }
        // Closes the chain of arcs through the first piece's centerPoint back to its start point.
        // outerArcs[0] is read, so at least one piece must exist.
        path.addLongs(new long[]{outerArcs[outerArcs.length - 1].endPoint(), outerArcs[0].centerPoint(), outerArcs[0].startPoint()}, false);
        ChartRenderUtil.renderPointFormat(edge, series.getPointByIndex(seriesIndex), getPrimaryBrush(), seriesIndex);
        ChartRenderUtil.fixEmptyLabel(edge);
        edge.getGeometry().setFillRule(1);
        plot.current().addShape(edge);
    }

    private static Vector2[] splitByQuadrant(Vector2 arc) {
        // Java's % keeps the sign, so a negative start stays negative and gets a negative quadrant
        // index.
        double start = arc.horizontal % 360.0;
        double end = start + arc.vertical;
        int startQuad = (int) Math.floor(start / 90.0);
        int endQuad = (int) Math.floor(end / 90.0);
        if (startQuad == endQuad) {
            return new Vector2[]{new Vector2(start, arc.vertical)};
        }
        Vector2[] result = new Vector2[endQuad - startQuad + 1];
        double prev = start;
        for (int i = startQuad; i <= endQuad; i++) {
            double next = (i + 1) * 90;
            if (next > end) {
                next = end;
            }
            // Example: start 30, sweep 150 gives (30,60), (90,90) and a zero-sweep (180,0),
            // because end 180 caps the third boundary. Start 300, sweep 100 gives (300,60), then
            // (0,40), since prev wraps 360 to 0.
            result[i - startQuad] = new Vector2(prev, (next - prev) % 360.0);
            prev = next % 360.0;
        }
        return result;
    }

    static Rect adjustBounds(Rect bounds, double startAngle) {
        // Only starts in [0,180) keep bounds unchanged.
        if (startAngle < 0 || startAngle >= 180) {
            // Example: width 200 and height 100 give (1-0.5)*100/6 ≈ 8.33, so y grows by 8.33 and
            // the height drops to about 83.33, which keeps the vertical center. A square rect is
            // unchanged; a rect taller than it is wide grows.
            float ellipseWidth = (1f - bounds.getHeight() / bounds.getWidth()) * bounds.getHeight() / 6;
            return new Rect(
                    bounds.getX(), bounds.getY() + ellipseWidth,
                    bounds.getWidth(), bounds.getHeight() - 2 * ellipseWidth
            );
        } else {
            return bounds;
        }
    }

    // Area of each one-degree triangle (start, end, center), by Heron's formula
    static double[] sampleTriangleAreas(double startAngle, Rect outer) {
        // Always covers a full turn from startAngle in 360 one-degree steps, whatever the slice's
        // sweep.
        int samples = 360;
        double[] sampleAreas = new double[samples];
        double angle = startAngle;
        for (int i = 0; i < samples; i++, angle += 1.0) {
            ArcDescriptor arc = new ArcDescriptor(outer, angle, 1);
            long p1 = arc.startPoint();
            long p2 = arc.endPoint();
            long c = arc.centerPoint();
            // A packed point holds X as float bits in its low 32 bits, and Y comes from
            // PointUtil.unpackY. h1 is the chord; h2 and h3 are the distances from each end to
            // centerPoint.
            double h1 = Math.sqrt(Math.pow(Float.intBitsToFloat((int) p2) - Float.intBitsToFloat((int) p1), 2) + Math.pow(PointUtil.unpackY(p2) - PointUtil.unpackY(p1), 2));
            double h2 = Math.sqrt(Math.pow(Float.intBitsToFloat((int) p2) - Float.intBitsToFloat((int) c), 2) + Math.pow(PointUtil.unpackY(p2) - PointUtil.unpackY(c), 2));
            double h3 = Math.sqrt(Math.pow(Float.intBitsToFloat((int) c) - Float.intBitsToFloat((int) p1), 2) + Math.pow(PointUtil.unpackY(c) - PointUtil.unpackY(p1), 2));
            double hp = (h1 + h2 + h3) / 2.0;
            double area = Math.sqrt(hp * (hp - h1) * (hp - h2) * (hp - h3));
            sampleAreas[i] = area;
        }
        return sampleAreas;
    }

    private static double[] sliceAreas(double startAngle, double sweepAngle, Rect bounds) {
        // A zero sweep yields one zero sample, which medianAngle turns back into startAngle.
        if (MathUtil.isNearZero(sweepAngle)) {
            return new double[]{0};
        }
        int samples;
        double step;
        // Sweeps of 10 or more are sampled one degree at a time with the count rounded up, so 45.5
        // degrees gives 46 samples and the last one runs 0.5 past the end. Smaller sweeps get 10
        // samples of sweep/10, for example steps of 0.4 for 4 degrees.
        if (sweepAngle >= 10.0) {
            step = 1;
            samples = (int) Math.ceil(sweepAngle);
        } else {
            step = sweepAngle / 10.0;
            samples = 10;
        }
        double[] sampleAreas = new double[samples];
        double angle = startAngle;
        for (int i = 0; i < samples; i++, angle += step) {
            ArcDescriptor arc = new ArcDescriptor(bounds, angle, step);
            long p1 = arc.startPoint();
            long p2 = arc.endPoint();
            long c = arc.centerPoint();
            double h1 = Math.sqrt(Math.pow(Float.intBitsToFloat((int) p2) - Float.intBitsToFloat((int) p1), 2) + Math.pow(PointUtil.unpackY(p2) - PointUtil.unpackY(p1), 2));
            double h2 = Math.sqrt(Math.pow(Float.intBitsToFloat((int) p2) - Float.intBitsToFloat((int) c), 2) + Math.pow(PointUtil.unpackY(p2) - PointUtil.unpackY(c), 2));
            double h3 = Math.sqrt(Math.pow(Float.intBitsToFloat((int) c) - Float.intBitsToFloat((int) p1), 2) + Math.pow(PointUtil.unpackY(c) - PointUtil.unpackY(p1), 2));
            double hp = (h1 + h2 + h3) / 2.0;
            double area = Math.sqrt(hp * (hp - h1) * (hp - h2) * (hp - h3));
            sampleAreas[i] = area;
        }
        return sampleAreas;
    }

    static double medianAngle(double startAngle, double sweepAngle, Rect outerRect) {
        // Within 1.0 of a circle, equal angles cover equal area, so the halfway angle is the
        // median.
        if (MathUtil.nearlyEqual(outerRect.getWidth(), outerRect.getHeight(), 1.0)) {
            return MathUtil.normalizeAngle(startAngle + sweepAngle / 2);
        }
        double[] sampleAreas = sliceAreas(startAngle, sweepAngle, outerRect);
        double totalArea = 0;
        for (double area : sampleAreas) {
            totalArea += area;
        }
        double halfArea = totalArea / 2;
        int i;
        double area = 0;
        // Stops at the first sample whose running total reaches half; if every area is zero, that
        // is sample 0.
        for (i = 0; i < sampleAreas.length; i++) {
            if ((area += sampleAreas[i]) >= halfArea) {
                break;
            }
        }
        // Counts the crossing sample as whole and uses sweep divided by the sample count as the
        // width. Example: a sweep of 20 on an ellipse has 20 samples, and a crossing at i = 9
        // gives startAngle + 10.
        double medianAngle = startAngle + (i + 1) * (sweepAngle / sampleAreas.length);
        medianAngle = MathUtil.normalizeAngle(medianAngle);
        return medianAngle;
    }

    static boolean containsPoint(long center, long needle, double startAngle, double sweepAngle, float xRadius, float yRadius, float holeSize) {
        // Uses the same hole size on both axes.
        return isInsideSector(center, needle, startAngle, sweepAngle, xRadius, yRadius, holeSize, holeSize);
    }

    static boolean isInsideSector(long center, long needle, double startAngle, double sweepAngle, float xRadius, float yRadius, float xHoleSize, float yHoleSize) {
        if (!isInsideEllipse(center, needle, xRadius, yRadius)) {
            return false;
        }
        // The hole is tested only when MathUtil.isUnset reports neither hole size as unset; a
        // point on or inside the hole ellipse is rejected.
        if (!(MathUtil.isUnset(xHoleSize) || MathUtil.isUnset(yHoleSize))) {
            if (isInsideEllipse(center, needle, xHoleSize, yHoleSize)) {
                return false;
            }
        }
        double angle = angleOf(center, needle);
        // A negative sweep is turned into the same range with a positive sweep: start 30 with
        // sweep -50 becomes start -20 with sweep 50.
        if (sweepAngle < 0) {
            startAngle += sweepAngle;
            sweepAngle = Math.abs(sweepAngle);
        }
        // A full turn or more accepts any angle without the range test.
        if (sweepAngle >= 360) {
            return true;
        }
        startAngle = MathUtil.normalizeAngle(startAngle);
        double endAngle = MathUtil.normalizeAngle(startAngle + sweepAngle);
        // An end below the start means the range wraps past zero. If normalization gives start 340
        // and end 30, angles from 340 to 360 and from 0 to 30 pass, both ends included.
        if (startAngle > endAngle) {
            if (!((angle >= startAngle && angle <= 360 || angle <= endAngle))) {
                return false;
            }
        } else {
            if (!(angle >= startAngle && angle <= endAngle)) {
                return false;
            }
        }
        return true;
    }

    static double angleOf(long p1, long p2) {
        // Takes the direction of p1 minus p2, so angleOf(center, needle) measures the vector from
        // needle to center; atan2 takes y first.
        long line = PointUtil.packFloats(Float.intBitsToFloat((int) p1) - Float.intBitsToFloat((int) p2), PointUtil.unpackY(p1) - PointUtil.unpackY(p2));
        return MathUtil.normalizeAngle(MathUtil.toDegrees(Math.atan2(PointUtil.unpackY(line), Float.intBitsToFloat((int) line))));
    }

    private static boolean isInsideEllipse(long center, long needle, float a, float b) {
        long ellipse = PointUtil.packFloats(Float.intBitsToFloat((int) center) - Float.intBitsToFloat((int) needle), PointUtil.unpackY(center) - PointUtil.unpackY(needle));
        // The boundary counts as inside. A zero radius on either axis makes the quotient infinite
        // or NaN, so the test then fails for every point.
        if ((Float.intBitsToFloat((int) ellipse) * Float.intBitsToFloat((int) ellipse)) / (a * a) + (PointUtil.unpackY(ellipse) * PointUtil.unpackY(ellipse)) / (b * b) <= 1) {
            return true;
        }
        return false;
    }

    private Brush getPrimaryBrush() {
        return plot.getCursor().primaryFormat();
    }

    private Brush getSecondaryBrush() {
        return plot.getCursor().secondaryFormat();
    }
}
