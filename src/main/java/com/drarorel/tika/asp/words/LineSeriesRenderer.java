/*
 * Renders the series of a line chart group into the build context. Only series that have
 * categories are drawn: 3D groups get one segment shape per pair of points, and 2D groups get
 * polyline or Bezier paths plus markers. After all series come drop lines, high-low lines, up/down
 * bars and trendlines. The 2D route is renderSeries → drawSeriesParts → emitPath → buildPath.
 * There the coordinates are thinned by simplifyPoints and then drawn either as runs that share one
 * data point's line format or as one path. Data labels for each series are queued through
 * addAllItems. The error bar renderer is prepared before any series is drawn.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompositeNode2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.LongList;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;

final class LineSeriesRenderer extends SeriesRenderer {
    /**
     * The same group given to the base class, held as a LineChartGroup so that line options such
     * as smoothing, drop lines and up/down bars can be read.
     */
    private LineChartGroup chart;

    public LineSeriesRenderer(ChartGroupBase group) {
        super(group);
        // The group must be a LineChartGroup; any other ChartGroupBase fails here with a
        // ClassCastException.
        this.chart = (LineChartGroup) group;
    }

    @Override
    protected final void renderSeries(ChartPlane layout, ChartBuildContext context) throws Exception {
        getErrorBarRenderer().prepare(layout, context);
        for (ChartSeries current : this.chart.getSeries()) {
            if (current.hasCategories()) {
                long[] xs = layout.getSeriesValues(current);
                if (this.chart.is3DType()) {
                    drawSeries(layout, current, xs, context);
                } else {
                    // Slot 16 becomes the current target, so emitPath's append to
                    // context.current() lands there. The matching pop restores the previous target
                    // for the next series.
                    context.push(context.getSlot(16));
                    drawSeriesParts(current, xs, layout.getSeriesIndices(current), context);
                    context.pop();
                }
            }
        }
        if (this.chart.hasDropLines()) {
            addStartItems(layout, context);
        }
        if (this.chart.hasHiLowLines()) {
            addEndItems(layout, context);
        }
        // Connectors (up/down bars) are drawn only when the upDownBars options exist, are visible and the group is
        // not 3D.
        if (!(this.chart.getUpDownBars() == null || !this.chart.getUpDownBars().isVisible() || this.chart.is3DType())) {
            // Each bar spans the first and the last series at the same point index, so at least
            // two series are needed for anything to be drawn.
            drawConnectors(layout, context);
        }
        TrendlineWriter.writeTrendlines(this.chart, layout, context);
    }

    @Override
    protected final ShapeResizer createLabelInfo(int pointIndex, ChartDataPoint point, LegendLayout formatHelper, ChartBuildContext context) throws Exception {
        // 3D groups use an unclipped label. 2D labels are clipped and also told whether the group
        // shows markers.
        if (this.chart.is3DType()) {
            return NodeUtils.createLabel(pointIndex, point, formatHelper.getMaxWidth(), formatHelper.getCurrentEntryMetric(), context);
        }
        return NodeUtils.createClippedLabel(true, this.chart.hasMarker(), pointIndex, point, formatHelper.getMaxWidth(), formatHelper.getCurrentEntryMetric(), context);
    }

    private void drawConnectors(ChartPlane layout, ChartBuildContext context) throws Exception {
        if (this.chart.getSeries().size() > 1) {
            ChartSeries first = this.chart.getSeries().get(0);
            ChartSeries last = this.chart.getSeries().get(this.chart.getSeries().size() - 1);
            // The bar width comes from the up/down bars gap width measured through the plane, not
            // from a fixed size.
            float lineWidth = layout.measureText(1, this.chart.getUpDownBars().getGapWidth(), 0);
            for (int i = 0; i < first.getPointCount(); i++) {
                ChartValuePoint firstValue = first.getValuesSource().getPoint(i);
                ChartValuePoint firstCategory = first.getCategorySource().getPoint(i);
                ChartValuePoint lastValue = last.getValuesSource().getPoint(i);
                ChartValuePoint lastCategory = last.getCategorySource().getPoint(i);
                // A point index is skipped when any of its four values (first and last series,
                // value and category) is NaN.
                if (!(ChartValuePoint.isNaNPoint(firstValue) || ChartValuePoint.isNaNPoint(firstCategory) || ChartValuePoint.isNaNPoint(lastValue) || ChartValuePoint.isNaNPoint(lastCategory))) {
                    OhlcSeriesRenderer.drawCandle(layout.computeOffset(firstValue.getValue(), firstCategory.getValue()), layout.computeOffset(lastValue.getValue(), lastCategory.getValue()), lineWidth, this.chart.getUpDownBars(), context);
                }
            }
        }
    }

    private void drawSeries(ChartPlane layout, ChartSeries series, long[] xs, ChartBuildContext context) throws Exception {
        // Inserting the new canvas at index 0 of slot 8 places it ahead of whatever that slot
        // already holds.
        ChartSeriesShapeDrawer drawer = new ChartSeriesShapeDrawer(layout, series, context, series.getIndex(), getStyleIndex());
        DrawCanvas shape = new DrawCanvas();
        context.getSlot(8).insertAt(0, shape);
        addSegments(drawer, xs, shape);
        if (this.chart.hasDropLines()) {
            // The range limit is mapped once and used as the shared end for the drop line items of
            // every point.
            long limit = drawer.mapX(layout.getRangeLimit());
            addValueItems(drawer.transformXs(xs), limit, context, shape);
        }
        long[] xPoints = drawer.transformXs(xs);
        addAllItems(DataLabelLayout.createAll(getContext(), series, xPoints));
    }

    /**
     * Each neighbouring pair of points i and i+1 becomes one shape, so n points give n-1 shapes
     * and a series with one point draws none. For example, four points give the shapes 0-1, 1-2
     * and 2-3. Each shape takes its own slope factor from the untransformed xs.
     */
    private static void addSegments(ChartSeriesShapeDrawer drawer, long[] xs, DrawCanvas shape) throws Exception {
        long[] coords = drawer.transformXs(xs);
        long[] points = drawer.transformYs(coords);
        float[] slopes = ChartSeriesShapeDrawer.computeSlopeFactors(xs);
        for (int i = 0; i < xs.length - 1; i++) {
            drawer.addShapeTo(new long[]{points[i], coords[i], coords[i + 1], points[i + 1]}, false, i, slopes[i], shape);
        }
    }

    private void drawSeriesParts(ChartSeries series, long[] values, int[] points, ChartBuildContext context) throws Exception {
        // Smoothing is on when either the group or the series asks for it.
        boolean isMonotonic = this.chart.getSmooth() || series.getSmooth();
        for (long[] data : AxisFormats.splitSegments(values, points)) {
            // splitRuns is passed as false, so this route always goes through buildLinearPath.
            emitPath(data, false, context, series, false, isMonotonic);
        }
        drawMarkers(series, values, context);
        addAllItems(DataLabelLayout.createAll(getContext(), series, values));
    }

    private void drawMarkers(ChartSeries series, long[] values, ChartBuildContext context) throws Exception {
        CompositeNode2 composite = AxisFormats.markerLayer(context, series);
        for (int i = 0; i < values.length; i++) {
            ChartValuePoint value = series.getValuesSource().getPoint(i);
            ChartValuePoint category = series.getCategorySource().getPoint(i);
            // A point counts as missing when its value or category is NaN. It also counts as
            // missing when the value is zero or negative on a log-scale primary axis, or the
            // category is zero or negative on a log-scale value axis.
            boolean missingValue = ChartValuePoint.isNaNPoint(value) || ChartValuePoint.isNaNPoint(category) || ((this.chart.getPrimaryAxis().isLogScale() && value.getValue() <= 0.0d) || (this.chart.getValueAxis().isLogScale() && category.getValue() <= 0.0d));
            if (!missingValue && category.isVisible()) {
                // The marker format comes from the data point that indexOfPoint finds for this
                // value.
                NodeUtils.drawMarker(values[i], series.getDataPointByIndex(series.indexOfPoint(value)).getMarker(), series.getIndex(), context, composite);
            }
        }
    }

    /**
     * Fewer than two coordinates produce no shape. When the context holds clip ranges, a rectangle
     * path built from them is added to the shape before it is appended.
     */
    static void emitPath(long[] xs, boolean defer, ChartBuildContext context, ChartSeries series, boolean splitRuns, boolean isMonotonic) throws Exception {
        if (xs.length > 1) {
            DrawCanvas shape = buildPath(xs, defer, context, series, splitRuns, isMonotonic);
            if (!context.getRanges().isEmpty()) {
                shape.addGeometry(Path.createFromRectangle(context.getRanges()));
            }
            context.current().append(shape);
        }
    }

    private static DrawCanvas buildPath(long[] xs, boolean defer, ChartBuildContext context, ChartSeries series, boolean splitRuns, boolean isMonotonic) throws Exception {
        // splitRuns picks one path with one format (buildSmoothPath). Without it, the line is
        // built as runs that each take the format of their own data point.
        if (splitRuns) {
            return buildSmoothPath(xs, defer, context, series, isMonotonic);
        }
        return buildLinearPath(xs, context, series, isMonotonic);
    }

    private static DrawCanvas buildLinearPath(long[] xs, ChartBuildContext context, ChartSeries series, boolean isMonotonic) throws Exception {
        DrawCanvas shape = new DrawCanvas();
        // 12700 is the fixed distance tolerance used for thinning here and in buildSmoothPath.
        IntKeyMap<Long> points = simplifyPoints(xs, series, 12700.0f);
        if (isMonotonic || series.getSmooth()) {
            addBezierSegments(series, points, shape, context);
        } else {
            addLinearSegments(series, points, shape, context);
        }
        return shape;
    }

    // Keeps both end points plus every point that starts a new data point or lies beyond the tolerance from the last kept one.
    private static IntKeyMap<Long> simplifyPoints(long[] xs, ChartSeries series, float tolerance) {
        ChartDataPoint marker;
        IntKeyMap<Long> output = new IntKeyMap();
        // The map is keyed by original point index. The distance is measured from the last kept
        // point, not from the previous one. For example, if points 1 and 2 share point 0's data
        // point and lie within the tolerance of point 0, both are dropped. A point 3 beyond the
        // tolerance is kept and becomes the new anchor. An empty xs fails on xs[0].
        ChartDataPoint marker2 = series.getDataPointByIndex(0);
        long pinnedXs = xs[0];
        output.set(0, Long.valueOf(xs[0]));
        // The last point is stored up front, so it is kept even when the loop would drop it.
        output.set(xs.length - 1, Long.valueOf(xs[xs.length - 1]));
        for (int i = 1; i < xs.length; i++) {
            float dist = NodeUtils.distance(pinnedXs, xs[i]);
            marker = series.getDataPointByIndex(i);
            if (marker != marker2 || dist > tolerance) {
                output.set(i, Long.valueOf(xs[i]));
                marker2 = marker;
                pinnedXs = xs[i];
            }
        }
        return output;
    }

    /**
     * Copies the stored values in the map's positional order and discards the index keys.
     */
    private static long[] toLongArray(IntKeyMap<Long> values) {
        long[] xs = new long[values.getCount()];
        for (int i = 0; i < values.getCount(); i++) {
            xs[i] = values.getValueAt(i).longValue();
        }
        return xs;
    }

    /**
     * Walks the kept points and groups them into runs that share one data point. When the data
     * point changes, the current run is flushed and a new one starts with the previous coordinate,
     * so neighbouring runs meet at a shared joint.
     */
    private static void addLinearSegments(ChartSeries series, IntKeyMap<Long> points, DrawCanvas shape, ChartBuildContext context) throws Exception {
        int pos = points.getKeyAt(0);
        ChartDataPoint marker = series.getDataPointAt(pos);
        long last = points.getValueAt(0).longValue();
        LongList run = new LongList();
        run.add(last);
        for (int i = 0; i < points.getCount(); i++) {
            pos = points.getKeyAt(i);
            long coord = points.getValueAt(i).longValue();
            ChartDataPoint newMarker = series.getDataPointAt(pos);
            if (marker != newMarker && run.getCount() > 0) {
                addRun(shape, series, marker, context, run);
                run.clear();
                run.add(last);
                marker = newMarker;
            }
            run.add(coord);
            last = coord;
        }
        if (run.getCount() > 0) {
            addRun(shape, series, marker, context, run);
        }
    }

    /**
     * Builds an open shape from the run's coordinates and gives it the data point's line format.
     * When a stroke results, its alignment is set to 1.
     */
    private static void addRun(DrawCanvas shape, ChartSeries series, ChartDataPoint marker, ChartBuildContext context, LongList run) throws Exception {
        ShapeNode subshape = ShapeNode.ofPoints(run, true, false);
        AxisFormats.applyLineFormat(subshape, shape, marker, context.getMetrics().getDefaultMetrics(), series.getIndex());
        if (subshape.getStroke() != null) {
            subshape.getStroke().setAlignment(1);
        }
    }

    /**
     * Each Bezier segment takes four coordinates, and the window advances by three, so each
     * segment starts where the previous one ended. For example, seven coordinates give segments
     * 0-3 and 3-6, and the loop stops at 6 because 6 is not below 7-3. Segment i is formatted by
     * the data point chosen by maxSegmentIndex.
     */
    private static void addBezierSegments(ChartSeries series, IntKeyMap<Long> points, DrawCanvas shape, ChartBuildContext context) throws Exception {
        int i = 0;
        long[] bezierCoords = NodeUtils.normalize(toLongArray(points), false);
        int numberOfPoints = 0;
        while (true) {
            int i2 = i;
            if (numberOfPoints < bezierCoords.length - 3) {
                ShapeNode subshape = new ShapeNode();
                long[] coords = new long[]{bezierCoords[numberOfPoints], bezierCoords[numberOfPoints + 1], bezierCoords[numberOfPoints + 2], bezierCoords[numberOfPoints + 3]};
                NodeUtils.addItem(subshape.getGeometry().getSubpaths(), Subpath.createOpenFromArray(coords));
                AxisFormats.applyLineFormat(subshape, shape, series.getDataPointByIndex(maxSegmentIndex(i2, series, points)), context.getMetrics().getDefaultMetrics(), series.getIndex());
                i = i2 + 1;
                numberOfPoints += 3;
            } else {
                return;
            }
        }
    }

    /**
     * Returns the larger point index of the two kept points that bound the segment, so the later
     * data point decides its format.
     */
    private static int maxSegmentIndex(int segment, ChartSeries series, IntKeyMap<Long> points) {
        int i1 = points.getKeyAt(segment);
        return Math.max(series.indexOfPointAt(i1), series.indexOfPointAt(points.getKeyAt(segment + 1)));
    }

    /**
     * Draws one shape with a single subpath, formatted from the series' internal data point with
     * the alternate metrics. isFeatured only affects the straight-line case.
     */
    private static DrawCanvas buildSmoothPath(long[] coordinates, boolean isFeatured, ChartBuildContext context, ChartSeries series, boolean isMonotonic) throws Exception {
        long[] xs = toLongArray(simplifyPoints(coordinates, series, 12700.0f));
        DrawCanvas result = new DrawCanvas();
        ShapeNode path = new ShapeNode();
        Subpath sub;
        if (isMonotonic || series.getSmooth()) {
            sub = Subpath.createOpenFromArray(NodeUtils.normalize(xs, false));
        } else {
            sub = Subpath.createFromLongs(xs, isFeatured, false);
        }
        NodeUtils.addItem(path.getGeometry().getSubpaths(), sub);
        AxisFormats.applyLineFormat(path, result, series.getDataPointInternal(), context.getMetrics().getAltMetrics(), series.getIndex());
        return result;
    }

    private int getStyleIndex() {
        // The raw chart-data value at key 10 must be an Integer; anything else fails with a
        // ClassCastException.
        return ((Integer) this.chart.getChartData().getRawValue(10)).intValue();
    }
}
