/*
 * Renders a surface chart group as a grid of data points, one row per series, joined into quads
 * between neighbouring series and neighbouring points. renderSeries builds the grid, then for each
 * quad picks a diagonal, clips both triangles to every value band from the layout's sections and
 * files the shapes in a segment keyed by band. It then appends every non-empty segment to the
 * canvas from context slot 7. The legend uses the same bands, one entry per pair of neighbouring
 * value-axis ticks, with formats from the group's band list. The data extremes are cached in
 * fields that start as NaN and feed each triangle's shading.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.LongList;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PointList;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Draws an area chart from quads between neighbouring series and neighbouring points. Each quad is
 * cut into two triangles and clipped to every value band, and each band collects its shapes in its
 * own segment.
 */
final class SurfaceChartRenderer extends SeriesRenderer {
    /**
     * The group must be a SurfaceChartGroup, or the cast throws ClassCastException.
     */
    public SurfaceChartRenderer(ChartGroupBase group) {
        super(group);
        this.chart = (SurfaceChartGroup) group;
    }

    @Override
    protected final void addSeriesLegendEntries(LegendLayout legendLayout, ChartBuildContext context)
            throws Exception {
        ChartAxis axis;

        // The legend needs tick values even when the value axis has not been formatted yet. In
        // that case the copyAxis() result is laid out over the full context size and given every
        // series' data.
        if (!chart.getValueAxis().getFormatting().hasPoints()) {
            axis = chart.getValueAxis().copyAxis();
            // The layout rectangle spans from the origin to the context size.
            axis.setLayoutContext(chart.getContainer()
                    .layoutGroup(chart, new RectF(0L, context.getSizeBits()), context, true));
            axis.setRenderContext(context);
            axis.setTickLabelSpaced(true);
            // Only a plain SurfaceChartGroup reports type 13, so a Surface3DChartGroup (type 14) never gets
            // displaced labels.
            axis.setLabelsDisplaced(chart.getChartType() == 13);

            // Every series adds its points to the axis formatting, so the tick values cover all
            // the data before the captions read them.
            for (ChartSeries series : chart.getSeries()) {
                axis.getFormatting()
                        .addErrorBarPoints(series.getCategorySource(), series.getSecondaryErrorBars(),
                                series.getPointCount());
            }
        } else {
            axis = chart.getValueAxis();
        }

        // Legend positions 1 and 4, combined by XOR with orientation 0, decide the order in which
        // entries are added. Each entry covers the band between two neighbouring ticks, captioned
        // "lo-hi". Fewer than two ticks gives no entries.
        boolean display;
        if ((display = legendLayout.getPosition() == 1 || legendLayout.getPosition() == 4) ^
            axis.getScaling().getOrientation() == 0) {
            // Pairs are walked from the first tick upward. Ticks 0, 10, 20 in array order give the
            // captions 0-10, then 10-20.
            for (int i = 0; i < axis.getFormatting().getPoints().length - 1; i++) {
                String caption = MessageFormatter.format("{0}-{1}",
                            axis.getFormatting().getPoints()[i].getFloatValue(),
                            axis.getFormatting().getPoints()[i + 1].getFloatValue());
                // Both branches map an entry to the same band index. With 4 ticks and display
                // false, i = 0 maps to band 4 - 0 - 2 = 2, so each band keeps its format slot.
                drawLabel(legendLayout, context, display ? i : axis.getFormatting().getPoints().length - i - 2, caption);
            }
        } else {
            // The same pairs, walked from the last tick down. Ticks 0, 10, 20 give 10-20 first,
            // then 0-10, each still written low index first.
            for (int i = axis.getFormatting().getPoints().length - 1; i > 0; i--) {
                String caption = MessageFormatter.format("{0}-{1}",
                            axis.getFormatting().getPoints()[i - 1].getFloatValue(),
                            axis.getFormatting().getPoints()[i].getFloatValue());
                // With 4 ticks and i = 3, display true gives band 4 - 3 - 1 = 0 and display false
                // gives band i - 1 = 2.
                drawLabel(legendLayout, context, display ? axis.getFormatting().getPoints().length - i - 1 : i - 1, caption);
            }
        }
    }

    /**
     * The band index picks both the format and the symbol's slot, the same pair createShape gets
     * for that band, so legend symbols match the drawn shapes.
     */
    private void drawLabel(LegendLayout legendLayout, ChartBuildContext context, int index,
                           String area) throws Exception {
        ChartShapeProperties borderSource;
        legendLayout.addEntry(NodeUtils.createLegendSymbol(borderSource = chart.getBandFormats().get(index), index,
                legendLayout.getMaxWidth(), chart.isWireframe(), context), area);
    }

    @Override
    protected final void addPointLegendEntries(LegendLayout legendLayout, ChartBuildContext context)
            throws Exception {
        // Point entries are the same band legend as series entries.
        addSeriesLegendEntries(legendLayout, context);
    }

    @Override
    protected final void renderSeries(ChartPlane layout, ChartBuildContext context) throws Exception {
        // Rows of the grid are series and columns are point positions, up to the group's maximum
        // point count.
        Point2[][] points = buildPointGrid(layout);

        // Cell (s0, i) is walked as a ring: [s0,i], [s0+1,i], [s0+1,i+1], [s0,i+1]. With fewer
        // than two series or two points there is no quad.
        for (int s0 = 0; s0 < chart.getSeries().size() - 1; s0++) {
            for (int i = 0; i < chart.getMaxPointCount() - 1; i++) {
                Point2[] p4 = new Point2[4];
                p4[0] = points[s0][i];
                p4[1] = points[s0 + 1][i];
                p4[2] = points[s0 + 1][i + 1];
                p4[3] = points[s0][i + 1];
                drawQuadArea(s0, layout, p4, context);
            }
        }
        // Every band's shapes go to the canvas taken from context slot 7, one segment after
        // another.
        DrawCanvas drawCanvas = context.getSlot(7);
        int i = 0;
        // Segments are read by position in the map, and empty ones are skipped. With 3 segments
        // and layout index 0, s runs 2, 1, 0.
        while (i < segments.getCount()) {
            // Layout index 0 emits segments in reverse key order, matching the reversed section
            // indices in drawQuadArea.
            int s = layout.getIndex() == 0 ? segments.getCount() - i - 1 : i;
            SeriesSegment segment;
            if ((segment = segments.getValueAt(s)).getPoints().getCount() > 0) {
                drawCanvas.appendAll(segment.getPoints());
            }
            i++;
        }
    }

    /**
     * Every series' packed positions are shifted by a running transform, so each series lies one
     * (min, max) step away from its neighbour.
     */
    private Point2[][] buildPointGrid(ChartPlane layout) throws Exception {
        Transform transform = new Transform();
        // With row count 0, the first series starts shifted by (seriesCount - 1) steps of (min,
        // -max), and each later series steps one back. With 3 series the offsets are 2, 1, 0.
        // Otherwise the offsets grow 0, 1, 2 in the other direction.
        if (layout.getRowCount() == 0) {
            transform.translate(
                    layout.getMinValue() * (chart.getSeries().size() - 1),
                    -layout.getMaxValue() * (chart.getSeries().size() - 1)
            );
        }

        Point2[][] points = new Point2[chart.getSeries().size()][chart.getMaxPointCount()];
        for (int s0 = 0; s0 < chart.getSeries().size(); s0++) {
            ChartSeries series = chart.getSeries().get(s0);
            long[] fixedPoints = layout.getSeriesValues(series);
            // The current offset is applied to this series' packed points before Point2 unpacks
            // them.
            transform.transformPoints(fixedPoints);
            for (int i = 0; i < fixedPoints.length; i++) {
                float v;
                // Missing points, and non-positive ones on a logarithmic axis, fall back to the base value
                if (!ChartValuePoint.isNaNPoint(series.getCategorySource().getPoint(i)) && (!chart.getValueAxis().isLogScale() || !(series.getCategorySource().getPoint(i).getValue() <= 0.0)))
                    v = series.getCategorySource().getPoint(i).getFloatValue();
                else {
                    // With a formatting minimum of 0, a missing point takes the value 0.
                    v = (float) chart.getValueAxis().getFormatting().getMin();
                }
                // The position comes from the shifted packed point, while the data value is kept
                // apart for band clipping.
                points[s0][i] = new Point2(fixedPoints[i], v);
            }

            // The offset moves after each series. With min 5, max 8, 3 series and row count 0, the
            // offsets are (10, -16), then (5, -8), then (0, 0).
            if (layout.getRowCount() == 0) {
                transform.translate(-layout.getMinValue(),
                        layout.getMaxValue());
            } else {
                transform.translate(layout.getMinValue(),
                        -layout.getMaxValue());
            }
        }
        return points;
    }

    /**
     * For every band between neighbouring section values, both triangles of the ring-ordered quad
     * are clipped and their shapes filed under that band's segment.
     */
    private void drawQuadArea(int seriesIndex, ChartPlane layout, Point2[] x,
                              ChartBuildContext context) throws Exception {
        // True splits the quad along diagonal 0-2, false along diagonal 1-3.
        boolean reverse = isAscending(x, layout);

        Point2[] t1;
        Point2[] t2;
        boolean orderInOut = layout.getIndex() == 0;
        if (reverse) {
            t1 = new Point2[]{
                    x[0], x[1], x[2]
            };
            t2 = new Point2[]{
                    x[0], x[3], x[2]
            };
        } else {
            // Splitting along 1-3 gives t1 = 1, 2, 3 and t2 = 1, 0, 3, and both contain the
            // diagonal.
            t1 = new Point2[]{
                    x[1], x[2], x[3]
            };
            t2 = new Point2[]{
                    x[1], x[0], x[3]
            };
        }

        // angles[0] shades t1 and angles[1] shades t2. The wireframe path uses angles[0] for both.
        float[] angles = computeLabelAngles(x, reverse);
        float angle = angles[0];
        // Sections 0, 10, 20, 30 give three bands: [0,10], [10,20] and [20,30].
        for (int i = 0; i < layout.getSections().length - 1; i++) {
            float d = layout.getSections()[i].getFloatValue();
            float d2 = layout.getSections()[i + 1].getFloatValue();

            // Layout index 0 reverses band order, matching the legend and segment emission.
            int sectionIndex = orderInOut ? layout.getSections().length - i - 2 : i;
            // Filled triangles are clipped and shaded separately. Wireframe triangles are
            // clipped, then merged into one outline when they share an edge.
            if (!chart.isWireframe()) {
                ShapeNode[] shapes = new ShapeNode[2];
                shapes[0] = buildClippedShape(t1, d,
                        d2, sectionIndex, angle, context);
                shapes[1] = buildClippedShape(t2,
                        d, d2, sectionIndex, angles[1], context);
                // Null shapes from empty clips are passed on, and addItem ignores them.
                addShapes(reverse, i, seriesIndex, shapes);
            } else {
                // Wireframe clips the same triangles but keeps the raw outlines, so joinEdges can
                // merge them.
                LongList q = clipQuad(t1, d, d2);
                LongList p = clipQuad(t2, d, d2);
                joinEdges(q, p);
                ShapeNode[] first = new ShapeNode[2];
                // Either outline is empty when its triangle misses the band. Its slot then stays
                // null and addItem skips it.
                if (q.getCount() > 0) {
                    first[0] = createShape(q, sectionIndex, angle,
                            chart.getBandFormats().get(sectionIndex), context);
                }

                if (p.getCount() > 0) {
                    first[1] = createShape(p, sectionIndex, angle,
                            chart.getBandFormats().get(sectionIndex), context);
                }

                addShapes(reverse, layout.getSections().length - i, seriesIndex, first);
            }
        }
    }

    // Merges two outlines sharing exactly two vertices into the first list.
    private static void joinEdges(LongList a, LongList b) {
        // Both lists stay untouched unless they share exactly two vertices. After a merge b is
        // empty, so the caller creates only one shape.
        if (a.getCount() == 0 || b.getCount() == 0) {
            return;
        }
        // r collects one packed pair per matching vertex pair. Duplicate matches count too, so any
        // count other than 2 leaves both lists alone.
        PointList r = new PointList();
        for (int i = 0; i < a.getCount(); i++) {
            for (int j = 0; j < b.getCount(); j++) {
                if (samePoint(a.get(i),
                        b.get(j))) {
                    // The index in a goes in the low half and the index in b in the high half.
                    r.add(NodeUtils.packPoint(i, j));
                }
            }
        }
        if (r.getCount() != 2) {
            return;
        }
        LongList rr = new LongList();
        // a is copied from the first shared vertex around to the second, then b from that vertex
        // back to the first. Each shared vertex therefore appears twice in a row in the merged
        // outline.
        reorderPoints(a, rr, (int) r.get(0),
                (int) r.get(1));
        reorderPoints(b, rr, (int) (r.get(1) >> 32),
                (int) (r.get(0) >> 32));
        a.clear();
        b.clear();
        a.addAll(rr);
    }

    /**
     * Appends all of a to b, starting at shared vertex i and walking away from j, so the outline
     * ends at j. With count 4, i = 1 and j = 2, the order is 1, 0, 3, 2.
     */
    private static void reorderPoints(LongList a, LongList b, int i, int j) {
        // When i and j are the two ends of the list, a plain copy or a reversed copy already
        // starts at i and ends at j.
        if (i == 0 && j == a.getCount() - 1) {
            b.addAll(a);
        } else if (j == 0 && i == a.getCount() - 1) {
            for (int k = a.getCount() - 1; k >= 0; k--) {
                b.add(a.get(k));
            }
        } else if (i < j) {
            // Walking down count steps from i ends at i + 1, so this branch relies on j following
            // i.
            int k = i;
            for (int n = 0; n < a.getCount(); n++) {
                b.add(a.get(wrapIndex(k--, a.getCount())));
            }
        } else {
            // Walking up count steps from i ends at i - 1, so this branch relies on j preceding i.
            int k = i;
            for (int n = 0; n < a.getCount(); n++) {
                b.add(a.get(wrapIndex(k++, a.getCount())));
            }
        }
    }

    /**
     * Folds any index into [0, count), and count must be positive. -1 with count 4 gives 3. -4
     * first gives 4, which the second step folds to 0.
     */
    private static int wrapIndex(int index, int count) {
        if (index < 0) {
            index = index % count + count;
        }

        if (index >= count) {
            index %= count;
        }

        return index;
    }

    /**
     * The low 32 bits hold x as float bits. Both coordinates are compared with tolerance.
     */
    private static boolean samePoint(long a, long b) {
        return DoubleUtil.areEqual(Float.intBitsToFloat((int) a), Float.intBitsToFloat((int) b))
                && DoubleUtil.areEqual(FixedPoint.getY(a), FixedPoint.getY(b));
    }

    private static boolean isAscending(Point2[] x, ChartPlane layout)
            throws Exception {
        // Strict comparisons keep the first index on ties.
        int idxMin = 0, idxMax = 0;
        float lo = x[0].value, hi = x[0].value;
        for (int i = 0; i < x.length; i++) {
            if (lo > x[i].value) {
                lo = x[i].value;
                idxMin = i;
            }
            if (hi < x[i].value) {
                hi = x[i].value;
                idxMax = i;
            }
        }

        // For layout indexes other than 0, only the maximum decides: the split is along 0-2 when
        // the maximum sits at vertex 0 or 2.
        if (layout.getIndex() != 0) {
            return idxMax == 0 || idxMax == 2;
        } else {
            // Split along 0-2 when the minimum is at 0 or 2, or when 0-2 lies inside one band.
            // Never split along 0-2 when 1-3 lies inside one band.
            boolean f
                    = idxMin == 0 || idxMin == 2, f2 = crossesRange(x[0].value, x[2].value, layout), f3 = crossesRange(x[1].value, x[3].value, layout);

            // Values 5, 15, 25, 12 with sections 0, 10, 20, 30 put the minimum at 0, but 15 and 12
            // both lie in [10,20], so the result is false.
            return (f || f2) && !f3;
        }
    }

    // Shading factors for the two triangles, derived from the slopes of the quad.
    private float[] computeLabelAngles(Point2[] x, boolean order) {
        float f2 = 1.0F / (float) chart.getMaxPointCount();
        // Each edge's rise is scaled by the whole data range. f2 is one point step.
        float f3 = x[0].value == x[3].value ? 0.0F : (x[0].value - x[3].value) / (getMaxValue() - getMinValue());
        float f4 = x[1].value == x[2].value ? 0.0F : (x[1].value - x[2].value) / (getMaxValue() - getMinValue());

        // f5 is the mean of the chosen diagonal's two end values, and f6 and f7 compare the other
        // two vertices with it.
        float f5 = order ? (x[0].value + x[2].value) / 2.0F : (x[1].value + x[3].value) / 2.0F;
        float f6 = order ? x[1].value - f5 : x[0].value - f5;
        float f7 = order ? f5 - x[3].value : f5 - x[2].value;

        // The sign tells which side of the diagonal's midpoint the opposite vertex lies on; zero
        // counts as negative.
        if (f6 > 0.0F) {
            f6 = 1;
        } else {
            f6 = -1;
        }

        if (f7 > 0.0F) {
            f7 = 1;
        } else {
            f7 = -1;
        }

        // sin(atan2(y, x)) is y / sqrt(x² + y²), which lies in (0, 1] because f2 > 0, so each
        // result lies in [20, 100]. A flat edge gives 100 or 20.
        float f8 = (float) Math.sin(Math.atan2(f2, f3)) * f6;
        float f9 = (float) Math.sin(Math.atan2(f2, f4)) * f7;
        return new float[]{
            60.0F + 40.0F * f9,
                    60.0F + 40.0F * f8
        };
    }

    /**
     * The clipped outline takes the band's format and slot from index, and its fill is shaded by
     * alpha.
     */
    private ShapeNode buildClippedShape(Point2[] x2, float d1,
                                       float d2, int index, float alpha,
                                       ChartBuildContext c) throws Exception {
        LongList points;
        if ((points = clipQuad(x2, d1, d2)).getCount() == 0) {
            // A triangle outside the band yields null, which addItem skips.
            return null;
        } else {
            return createShape(points, index, alpha,
                    chart.getBandFormats().get(index), c);
        }
    }

    // Clips a polygon to the value band between d1 and d2.
    private static LongList clipQuad(Point2[] x2, float d1, float d2) {
        LongList l = new LongList();
        float f = x2[0].value, f2 = x2[0].value;
        for (Point2 p : x2) {
            f = Math.min(f, p.value);
            f2 = Math.max(f2, p.value);
        }

        // A polygon that only touches a band edge counts as outside. d1 <= d2 is assumed here.
        if (f >= d2 || f2 <= d1) {
            return l;
        } else {
            // Each edge a→b adds its start if it lies inside the band, then any band crossings in
            // travel order, then its end if it lies inside. Take values 5, 15, 25 with band
            // [10,20]. The edges yield the crossing at 10 on 5→15, then 15, then 20 on 15→25, then
            // 20 and 10 on 25→5, which makes five points.
            for (int i = 0; i < x2.length; i++) {
                Point2 a = x2[i];
                Point2 b = i + 1 < x2.length ? x2[(i + 1)] : x2[0];
                if (isWithinSegment(a.value, b.value, d1, d2)) {
                    addPoint(l, FixedPoint.pack(a.xCoord, a.yCoord));
                    addPoint(l, FixedPoint.pack(b.xCoord, b.yCoord));
                } else {
                    if (isBetween(a.value, d1, d2)) {
                        addPoint(l, FixedPoint.pack(a.xCoord, a.yCoord));
                    }

                    // Crossings are added in travel direction, lower bound first on a rising edge,
                    // so the outline stays in order.
                    if (a.value < b.value) {
                        addCrossing(d1, a, b, l);
                        addCrossing(d2, a, b, l);
                    } else {
                        addCrossing(d2, a, b, l);
                        addCrossing(d1, a, b, l);
                    }

                    if (isBetween(b.value, d1, d2)) {
                        addPoint(l, FixedPoint.pack(b.xCoord, b.yCoord));
                    }
                }
            }

            // The closing edge can repeat the first point, so that copy is dropped.
            if (l.getCount() > 1 && samePoint(l.get(0),
                    l.get(l.getCount() - 1))) {
                l.removeAt(l.getCount() - 1);
            }

            return l;
        }
    }

    private static void addCrossing(float d, Point2 a, Point2 b, LongList l) {
        // A bound outside the edge's value range adds nothing. A bound equal to an end value
        // yields that end point, which addPoint drops because the same point is added next to it.
        if (!isBetween(d, a.value, b.value)) {
            return;
        }
        // interpolate gives the fraction along the edge: values 10 and 30 with d = 20 give 0.5.
        float f = interpolate(a.value, b.value, d);
        addPoint(l, FixedPoint.pack(a.xCoord + (b.xCoord - a.xCoord) * f,
                a.yCoord + (b.yCoord - a.yCoord) * f));
    }

    private static void addPoint(LongList l, long point) {
        // Consecutive duplicate points are dropped.
        if (l.getCount() == 0 || !samePoint(point, l.get(l.getCount() - 1))) {
            l.add(point);
        }
    }

    private ShapeNode createShape(LongList points, int slotIndex, float alpha,
                                  ChartShapeProperties borderSource, ChartBuildContext context) throws Exception {
        ShapeNode shape = ShapeNode.ofPoints(points, false, true);
        AxisFormats.applyAxisStroke(shape, borderSource, null, context.getMetrics().getScale(), slotIndex);
        // Wireframe shapes keep their stroke but have their fill cleared. Filled shapes get their
        // fill shaded by alpha.
        if (chart.isWireframe()) {
            AxisFormats.ensureFill(shape);
            shape.setFill((FillFormat2) null);
        } else {
            shape.setFill(ChartSeriesShapeDrawer.withAlpha(shape.getFill(), alpha));
            AxisFormats.ensureFill(shape);
        }
        shape.getStroke().setAlignment(1);
        return shape;
    }

    private void addShapes(boolean orderOutIn, int sectionIdx,
                           int seriesIndex, ShapeNode[] shapes) {
        // The segment is created on first use and reset per series through setIndex before the two
        // shapes go in.
        SeriesSegment segment = this.getSegment(sectionIdx);
        segment.setIndex(seriesIndex);
        for (int n = 0; n < 2; n++) {
            // True adds the shapes in order 0, 1, and false in order 1, 0.
            segment.addItem(shapes[orderOutIn ? n : 2 - (n + 1)]);
        }
    }

    private static boolean crossesRange(float x, float x2, ChartPlane layout)
            throws Exception {
        boolean ret = false;
        // Despite the name, this is true when both values lie inside one single band.
        for (int j = 0; j < layout.getSections().length - 1; j++) {
            ret |= isWithinSegment(x, x2,
                    layout.getSections()[j].getFloatValue(), layout.getSections()[(j + 1)].getFloatValue());
        }
        return ret;
    }

    private static boolean isBetween(float ax, float a, float b) {
        // Inclusive, with the bounds in either order.
        return (ax >= a && ax <= b) || (ax >= b && ax <= a);
    }

    private static boolean isWithinSegment(float x, float x2, float alpha, float beta) {
        return isBetween(x, alpha, beta) && isBetween(x2, alpha, beta);
    }

    /**
     * Segments are created lazily, one per band key.
     */
    private SeriesSegment getSegment(int segmentIndex) {
        if (segments.get(segmentIndex) == null) {
            segments.set(
                    segmentIndex,
                    new SeriesSegment()
            );
        }
        return segments.get(segmentIndex);
    }

    /**
     * Scans every point of every series, so the extremes come from the data even where the grid
     * substituted the axis minimum.
     */
    private void computeExtremes() {
        for (ChartSeries series : chart.getSeries()) {
            for (int i = 0; i < series.getPointCount(); i++) {
                if (ChartValuePoint.isNaNPoint(series.getCategorySource().getPoint(i))) {
                    continue;
                }
                // NaN marks "not computed" and NaN points are skipped. If every point is NaN, the
                // extremes stay NaN and are recomputed on each call.
                maxValue = Float.isNaN(maxValue) ? series.getCategorySource().getPoint(i).getFloatValue() : Math.max(maxValue, series.getCategorySource().getPoint(i).getFloatValue());
                minValue = Float.isNaN(minValue) ? series.getCategorySource().getPoint(i).getFloatValue() : Math.min(minValue, series.getCategorySource().getPoint(i).getFloatValue());
            }
        }
    }

    private float getMaxValue() {
        if (Float.isNaN(maxValue)) {
            computeExtremes();
        }
        return maxValue;
    }

    private float getMinValue() {
        if (Float.isNaN(minValue)) {
            computeExtremes();
        }
        return minValue;
    }

    private static float interpolate(float alpha, float beta, float gamma) {
        // x is used as the fraction. Points (0, alpha) and (1, beta) make the returned x the
        // position of gamma between alpha and beta.
        return interpolateBits(FixedPoint.pack(0.0F, alpha),
                FixedPoint.pack(1.0F, beta), gamma);
    }

    /**
     * Returns the x where the line through a and b reaches y = gamma. A vertical line returns a's
     * x and a horizontal one returns NaN.
     */
    private static float interpolateBits(long a, long b, float gamma) {
        float dx = Float.intBitsToFloat((int) b) - Float.intBitsToFloat((int) a);
        float y = FixedPoint.getY(b) - FixedPoint.getY(a);
        if (DoubleUtil.isZero(dx)) {
            return Float.intBitsToFloat((int) a);
        } else if (DoubleUtil.isZero(y)) {
            return Float.NaN;
        }
        // With a = (0, 10), b = (1, 30) and gamma 20, the slope is 20, giving (20 - 10) / 20 + 0 =
        // 0.5.
        return (gamma - FixedPoint.getY(a)) / (y / dx) + Float.intBitsToFloat((int) a);
    }

    /**
     * Cached data extremes, NaN until computeExtremes finds a non-NaN point. They are never reset,
     * so a renderer keeps the extremes of the first data it scanned.
     */
    private float maxValue = Float.NaN;
    private float minValue = Float.NaN;
    /**
     * Maps a band key to its segment. addShapes fills it and renderSeries reads it.
     */
    private IntKeyMap<SeriesSegment> segments = new IntKeyMap<>();
    private SurfaceChartGroup chart;

    static final class SeriesSegment {
        /**
         * A new series index resets the insert position, so each series' shapes go in front of
         * earlier series' shapes while keeping their own order.
         */
        public final void setIndex(int index) {
            if (index != currentIndex) {
                currentIndex = index;
                count = 0;
            }
        }

        /**
         * Series 0 adding A and B gives [A, B]. Series 1 then adding C and D gives [C, D, A, B].
         */
        public final void addItem(Drawable d) {
            if (d != null) {
                points.insertAt(count++, d);
            }
        }

        public final DrawCanvas getPoints() {
            return points;
        }

        private int currentIndex;
        private int count;
        private DrawCanvas points = new DrawCanvas();
    }

    /**
     * A grid vertex: its screen position comes from the packed point, and its data value is used
     * for band clipping and shading.
     */
    final class Point2 {
        public Point2(long p, float v) {
            // The low 32 bits of p are x's float bits.
            this.xCoord = Float.intBitsToFloat((int) p);
            this.yCoord = FixedPoint.getY(p);
            this.value = v;
        }

        public float xCoord;
        public float yCoord;
        public float value;
    }
}
