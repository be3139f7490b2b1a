/*
 * Renders the bars of one bar chart group and queues a data label for every drawn point. In 2D
 * each bar is a single rectangle; in 3D each bar is a set of projected faces. renderSeries sends
 * groupings 1 and 2 to the stacked path and every other grouping to the clustered path. Both paths
 * first set barWidth, then turn each point into a start and an end position packed into a long,
 * with the X float in the low 32 bits and Y read through FixedPoint.getY. computeBarRect and
 * computeCategoryOffset both use computeBarOffset, so a bar and its label anchor fall in the same
 * slot. The 3D path reuses one ChartSeriesShapeDrawer per series and, for groupings 1 and 2,
 * caches per-category midpoints that scale the faces.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ShapeNode;

final class BarChartRenderer extends SeriesRenderer {
    public BarChartRenderer(BarChartGroup group) {
        super(group);
        // Keeps the group with its concrete type so the grouping, direction, gap and overlap
        // getters can be read without a cast.
        this.chart = group;
    }

    @Override
    protected final void renderSeries(ChartPlane layout, ChartBuildContext renderContext) throws Exception {
        // All bar drawing runs between this push and the pop below, so the two must stay paired.
        renderContext.push(renderContext.getSlot(6));
        // Groupings 1 and 2 (percentStacked, stacked) stack the series. Every other value draws them clustered.
        switch(this.chart.getGrouping()) {
        case 1:
        case 2:
            this.renderStackedBars(layout, renderContext);
            break;
        default:
            this.renderClusteredBars(layout, renderContext);
        }

        // The slot pushed above is popped before error bar output and trendlines are written.
        renderContext.pop();
        this.getErrorBarRenderer().renderWithContext(layout, renderContext);
        TrendlineWriter.writeTrendlines(this.chart, layout, renderContext);
    }

    /**
     * Gives the slot offset of bar index within count bars of the given width, pulled toward the
     * middle by spacing percent. Example with width 10, count 3 and spacing 50, not reversed:
     * index 0 gives 0 + 5 = 5, index 1 gives 10, and index 2 gives 20 - 5 = 15. Reversed, index 0
     * gives 20 - 5 = 15, which mirrors that layout.
     */
    static float computeBarOffset(float width, int count, int index, int spacing, boolean reversed) {
        float offset = reversed ? width * (float)count - width * (float)(index + 1) : width * (float)index;
        return offset + (reversed ? 1 : -1) * width * ((float)index - ((float)count - 1.0F) / 2.0F) * ((float)spacing / 100.0F);
    }

    /**
     * Every bar starts at the layout's range limit and ends at the offset computed from its
     * point's two values.
     */
    private void renderClusteredBars(ChartPlane layout, ChartBuildContext renderContext) throws Exception {
        // 3D charts with grouping 3 (standard) reserve one bar slot per category. All others
        // reserve one slot per visible series.
        this.barWidth = layout.measureText(this.chart.is3DType() && this.chart.getGrouping() == 3 ? 1 : this.chart.getVisibleSeries().size(), this.chart.getGapWidth(), this.chart.getOverlap());
        long rangeLimit = layout.getRangeLimit();
        RectF surface = layout.getSurface();

        for(int seriesIndex = 0; seriesIndex < this.chart.getVisibleSeries().size(); ++seriesIndex) {
            ChartSeries series = this.chart.getVisibleSeries().get(seriesIndex);

            for(int pointIndex = 0; pointIndex < series.getPointCount(); ++pointIndex) {
                ChartValuePoint xValue = series.getResolvedSource().getPoint(pointIndex);
                ChartValuePoint yValue = series.getCategorySource().getPoint(pointIndex);
                // On a 2D logarithmic value axis, a zero or negative value is dropped. The bar
                // then ends at rangeLimit with zero length, but drawPoint still runs and a label
                // is still queued.
                if (!this.chart.is3DType() && this.chart.getValueAxis().isLogScale() && yValue != null && yValue.getValue() <= 0.0D) {
                    yValue = null;
                }

                long end = xValue != null && yValue != null ? layout.computeOffset(xValue.getValue(), yValue.getValue()) : rangeLimit;
                this.drawPoint(layout, renderContext, seriesIndex, pointIndex, rangeLimit, end, series, surface);
            }
        }

    }

    /**
     * Both branches use the visible series count as the bar count and the series index as the
     * slot.
     */
    private void drawPoint(ChartPlane layout, ChartBuildContext renderContext, int seriesIndex, int pointIndex, long start, long end, ChartSeries series, RectF surface) throws Exception {
        if (this.chart.is3DType()) {
            this.drawBarSegment(this.chart.getVisibleSeries().size(), seriesIndex, pointIndex, start, end, series, layout, renderContext);
        } else {
            this.drawSingleBar(this.chart.getVisibleSeries().size(), seriesIndex, pointIndex, start, end, series, renderContext);
        }

    }

    private void renderStackedBars(ChartPlane layout, ChartBuildContext renderContext) throws Exception {
        // In 2D, the slot count comes from all series, not only the visible ones. 3D stacks share
        // one slot.
        int barCount = this.chart.is3DType() ? 1 : this.chart.getSeries().size();
        this.barWidth = layout.measureText(barCount, this.chart.getGapWidth(), this.chart.getOverlap());
        // Positive and negative values keep separate running ends per category, so negatives stack
        // away from the baseline independently of positives. Both arrays start at the offset from
        // computeBaselineArray.
        long[] positiveBase = computeBaselineArray(this.chart, layout);
        long[] negativeBase = computeBaselineArray(this.chart, layout);
        RectF surface = layout.getSurface();

        for(int seriesIndex = 0; seriesIndex < this.chart.getSeries().size(); ++seriesIndex) {
            ChartSeries series = this.chart.getSeries().get(seriesIndex);

            for(int pointIndex = 0; pointIndex < series.getPointCount(); ++pointIndex) {
                ChartValuePoint xValue = series.getValuesSource().getPoint(pointIndex);
                ChartValuePoint yValue = series.getCategorySource().getPoint(pointIndex);
                if (!this.isSkippablePoint(xValue, yValue)) {
                    // 3D stacks are clipped to the value axis maximum.
                    double y = this.chart.is3DType() ? Math.min(this.chart.getValueAxis().getFormatting().getMax(), yValue.getValue()) : yValue.getValue();
                    long end = layout.computeOffset(xValue.getValue(), y);
                    // The stack is chosen from the unclipped value, so a clipped 3D value still
                    // joins the positive stack.
                    long[] base = yValue.getValue() < 0.0D ? negativeBase : positiveBase;
                    this.drawStackedPoint(layout, renderContext, barCount, pointIndex, base, end, series, seriesIndex, surface);
                    // The bar's end becomes the start for the next series at this category.
                    // Skipped points leave the running end unchanged.
                    base[pointIndex] = end;
                }
            }
        }

    }

    /**
     * The NaN test runs first, so the minimum comparison only sees points that passed it.
     */
    private boolean isSkippablePoint(ChartValuePoint xValue, ChartValuePoint yValue) throws Exception {
        if (ChartValuePoint.isNaNPoint(xValue) || ChartValuePoint.isNaNPoint(yValue)) {
            return true;
        } else {
            return this.chart.getPrimaryAxis().getFormatting().getMin() > xValue.getValue();
        }
    }

    private void drawStackedPoint(ChartPlane layout, ChartBuildContext renderContext, int barCount, int pointIndex, long[] base, long end, ChartSeries series, int seriesIndex, RectF surface) throws Exception {
        if (this.chart.is3DType()) {
            this.drawBarSegment(barCount, 0, pointIndex, base[pointIndex], end, series, layout, renderContext);
        } else {
            this.drawSingleBar(barCount, seriesIndex, pointIndex, base[pointIndex], end, series, renderContext);
        }

    }

    private static long[] computeBaselineArray(BarChartGroup element, ChartPlane layout) throws Exception {
        long[] baselines = new long[element.getMaxPointCount()];
        double max = element.getValueAxis().getFormatting().getMax();
        double min = element.getValueAxis().getFormatting().getMin();
        // Bars start at zero when the axis spans it, otherwise at the bound closest to zero.
        double baseline = min < 0.0D ? (max > 0.0D ? 0.0D : max) : min;

        // Worked baselines: min -5 and max 10 give 0; min 2 and max 10 give 2; min -10 and max -2
        // give -2. The x argument is the primary axis minimum, and every category starts from this
        // one offset.
        long offset = layout.computeOffset(element.getPrimaryAxis().getFormatting().getMin(), baseline);

        for(int i = 0; i < baselines.length; ++i) {
            baselines[i] = offset;
        }

        return baselines;
    }

    /**
     * A rectangle shape is built only for a bar of nonzero length. The data label is queued in
     * every case, anchored by computeCategoryOffset at the bar's end.
     */
    private void drawSingleBar(int barCount, int barIndex, int pointIndex, long start, long end, ChartSeries series, ChartBuildContext renderContext) throws Exception {
        ShapeNode shape;
        RectF bar = this.computeBarRect(barCount, barIndex, start, end);
        if (this.isVertical()) {
            // Because the bar length runs along X here, only the X floats of start and end are
            // compared. The other branch compares Y instead.
            if (!DoubleUtil.areEqual(Float.intBitsToFloat((int)start), Float.intBitsToFloat((int)end))) {
                shape = ShapeNode.ofRectangle(bar);
                AxisFormats.applyPointEffects(shape, renderContext.current(), series.getDataPointByIndex(pointIndex), renderContext.getMetrics().getTheme(), series.getIndex());
            }
        } else if (!DoubleUtil.areEqual(FixedPoint.getY(start), FixedPoint.getY(end))) {
            shape = ShapeNode.ofRectangle(bar);
            AxisFormats.applyPointEffects(shape, renderContext.current(), series.getDataPointByIndex(pointIndex), renderContext.getMetrics().getTheme(), series.getIndex());
        }

        long labelAnchor = this.computeCategoryOffset(barCount, barIndex, end);
        this.addItem(DataLabelLayout.create(this.getContext(), pointIndex, series, bar, start, end, labelAnchor));
    }

    /**
     * In grouping 0, all series share depth 0 and each takes its own slot among seriesCount. In
     * other groupings, each series gets its own depth row and one full slot.
     */
    private void drawBarSegment(int seriesCount, int seriesIndex, int pointIndex, long start, long end, ChartSeries series, ChartPlane layout, ChartBuildContext renderContext) throws Exception {
        int barCount = this.isSingleMode() ? seriesCount : 1;
        int depthIndex = this.isSingleMode() ? 0 : seriesIndex;
        int barIndex = this.isSingleMode() ? seriesIndex : 0;
        ChartSeriesShapeDrawer drawer = this.getOrCreateHelper(layout, series, renderContext, depthIndex);
        RectF bar = this.computeBarRect(barCount, barIndex, start, end);
        RectF front = drawer.transformXRect(bar);
        RectF back = drawer.transformYRect(front);
        // The bar is negative when its length along the value direction is below zero, which
        // happens when end lies before start.
        boolean negative = (this.isVertical() ? bar.getWidth() : bar.getHeight()) < 0.0F;
        // Where the canvas goes depends on grouping and sign. Groupings 1 and 2 with a
        // non-negative bar append it. Grouping 3, and negative bars outside grouping 0, insert it
        // at 0. Otherwise it goes to pointIndex + (pointIndex + 1) * barIndex, so point 2 of bar 1
        // goes to index 5.
        if (this.isCentered() && !negative) {
            renderContext.append(new DrawCanvas());
        } else if (this.isFixedWidth() || negative && !this.isSingleMode()) {
            renderContext.insertAt(0, new DrawCanvas());
        } else {
            renderContext.insertAt(pointIndex + (pointIndex + 1) * barIndex, new DrawCanvas());
        }

        // The oriented shape paths read these values in applyScale, so they must be set before the
        // shape switch.
        if (this.isCentered()) {
            this.computeMidpoints(layout, drawer);
            this.computeFirstMidpoint(layout, drawer);
        }

        // Codes 1, 2, 4 and 5 scale the two quads through applyScale. Codes 1, 2 and 3 draw
        // through drawQuadPair, while 4, 5 and any other code draw through drawQuadSegments.
        switch(this.getBarShape()) {
        case 1:
        case 2:
            this.drawFlippedOrientedRectangle(front, back, drawer, pointIndex, negative);
            break;
        case 3:
            this.drawFlippedRectangle(front, back, drawer, pointIndex);
            break;
        case 4:
        case 5:
            this.drawOrientedRectangle(front, back, drawer, pointIndex, negative);
            break;
        default:
            this.drawRectangle(front, back, drawer, pointIndex);
        }

        // This pop follows the shape output of this point, and the label below is queued after it.
        renderContext.pop();
        // The anchor, start and end pass through mapX so the label lines up with the projected
        // front face rather than the flat rectangle.
        long labelAnchor = drawer.mapX(this.computeCategoryOffset(barCount, barIndex, end));
        this.addItem(DataLabelLayout.create(this.getContext(), pointIndex, series, front, drawer.mapX(start), drawer.mapX(end), labelAnchor));
    }

    /**
     * Both edge quads are drawn at their full, unscaled size.
     */
    private void drawRectangle(RectF front, RectF back, ChartSeriesShapeDrawer drawer, int pointIndex) throws Exception {
        BoundingBox primary = this.buildPrimaryQuad(back, front);
        BoundingBox secondary = this.buildSecondaryQuad(back, front);
        this.drawQuadSegments(primary, secondary, drawer, pointIndex);
    }

    /**
     * Same as drawRectangle, but the quads are first resized by applyScale.
     */
    private void drawOrientedRectangle(RectF front, RectF back, ChartSeriesShapeDrawer drawer, int pointIndex, boolean negative) throws Exception {
        BoundingBox primary = this.buildPrimaryQuad(back, front);
        BoundingBox secondary = this.buildSecondaryQuad(back, front);
        this.applyScale(pointIndex, negative, primary, secondary);
        this.drawQuadSegments(primary, secondary, drawer, pointIndex);
    }

    /**
     * Same quads as drawRectangle, drawn as a connector plus one rectangle.
     */
    private void drawFlippedRectangle(RectF front, RectF back, ChartSeriesShapeDrawer drawer, int pointIndex) throws Exception {
        BoundingBox primary = this.buildPrimaryQuad(back, front);
        BoundingBox secondary = this.buildSecondaryQuad(back, front);
        this.drawQuadPair(primary, secondary, drawer, pointIndex);
    }

    private void drawFlippedOrientedRectangle(RectF front, RectF back, ChartSeriesShapeDrawer drawer, int pointIndex, boolean negative) throws Exception {
        BoundingBox primary = this.buildPrimaryQuad(back, front);
        BoundingBox secondary = this.buildSecondaryQuad(back, front);
        this.applyScale(pointIndex, negative, primary, secondary);
        this.drawQuadPair(primary, secondary, drawer, pointIndex);
    }

    /**
     * Both factors need midpoints and firstMidpoint to be set when the grouping is 1 or 2.
     */
    private void applyScale(int pointIndex, boolean negative, BoundingBox primary, BoundingBox secondary) {
        // Outside groupings 1 and 2, a non-negative bar uses the primary center as far and the
        // secondary center as base, so primaryScale is 1 and secondaryScale is 0. A negative bar
        // swaps these roles.
        long far = this.isCentered() ? this.midpoints[pointIndex] : (negative ? secondary.getCenter() : primary.getCenter());
        long base = this.isCentered() ? this.firstMidpoint : (negative ? primary.getCenter() : secondary.getCenter());
        // Each factor is the quad center's distance from base divided by far's distance from base.
        // It is measured along X in the vertical layout and along Y otherwise. Example: base X 0,
        // far X 100 and secondary center X 50 give 0.5.
        float secondaryScale = this.isVertical() ? (Float.intBitsToFloat((int)secondary.getCenter()) - Float.intBitsToFloat((int)base)) / (Float.intBitsToFloat((int)far) - Float.intBitsToFloat((int)base)) : (FixedPoint.getY(secondary.getCenter()) - FixedPoint.getY(base)) / (FixedPoint.getY(far) - FixedPoint.getY(base));
        float primaryScale = this.isVertical() ? (Float.intBitsToFloat((int)primary.getCenter()) - Float.intBitsToFloat((int)base)) / (Float.intBitsToFloat((int)far) - Float.intBitsToFloat((int)base)) : (FixedPoint.getY(primary.getCenter()) - FixedPoint.getY(base)) / (FixedPoint.getY(far) - FixedPoint.getY(base));
        secondary.scale(secondaryScale);
        primary.scale(primaryScale);
    }

    /**
     * In the vertical layout these are the right edges of front and back, and otherwise their top
     * edges, stored as four packed corners.
     */
    private BoundingBox buildPrimaryQuad(RectF back, RectF front) {
        return this.isVertical() ? new BoundingBox(FixedPoint.pack(front.getRight(), front.getTop()), FixedPoint.pack(front.getRight(), front.getBottom()), FixedPoint.pack(back.getRight(), back.getBottom()), FixedPoint.pack(back.getRight(), back.getTop())) : new BoundingBox(FixedPoint.pack(back.getLeft(), back.getTop()), FixedPoint.pack(front.getLeft(), front.getTop()), FixedPoint.pack(front.getRight(), front.getTop()), FixedPoint.pack(back.getRight(), back.getTop()));
    }

    /**
     * The matching left edges in the vertical layout, or the bottom edges otherwise.
     */
    private BoundingBox buildSecondaryQuad(RectF back, RectF front) {
        return this.isVertical() ? new BoundingBox(FixedPoint.pack(front.getLeft(), front.getTop()), FixedPoint.pack(front.getLeft(), front.getBottom()), FixedPoint.pack(back.getLeft(), back.getBottom()), FixedPoint.pack(back.getLeft(), back.getTop())) : new BoundingBox(FixedPoint.pack(back.getLeft(), back.getBottom()), FixedPoint.pack(front.getLeft(), front.getBottom()), FixedPoint.pack(front.getRight(), front.getBottom()), FixedPoint.pack(back.getRight(), back.getBottom()));
    }

    /**
     * Three faces are added per bar: one of the two end quads, one side face made from two corners
     * of each quad, and faceC. Each face goes with a different float argument.
     */
    private void drawQuadSegments(BoundingBox primary, BoundingBox secondary, ChartSeriesShapeDrawer drawer, int pointIndex) throws Exception {
        long[] faceA = this.isVertical() ? new long[]{primary.getBottom(), primary.getLeft(), secondary.getLeft(), secondary.getBottom()} : new long[]{primary.getTop(), primary.getLeft(), secondary.getLeft(), secondary.getTop()};
        long[] faceB = this.isVertical() ? new long[]{primary.getRight(), primary.getTop(), secondary.getTop(), secondary.getRight()} : new long[]{primary.getRight(), primary.getBottom(), secondary.getBottom(), secondary.getRight()};
        long[] faceC = this.isVertical() ? new long[]{primary.getTop(), primary.getLeft(), secondary.getLeft(), secondary.getTop()} : new long[]{primary.getRight(), primary.getTop(), secondary.getTop(), secondary.getRight()};
        // The primary quad is drawn when, along the length axis, its left corner lies before its
        // bottom corner (vertical) or its top corner (otherwise). The same test on the secondary
        // quad also selects primary. If neither holds, the secondary quad is drawn.
        drawer.addShape((this.isVertical() ? Float.intBitsToFloat((int)primary.getLeft()) < Float.intBitsToFloat((int)primary.getBottom()) || Float.intBitsToFloat((int)secondary.getLeft()) < Float.intBitsToFloat((int)secondary.getBottom()) : FixedPoint.getY(primary.getLeft()) < FixedPoint.getY(primary.getTop()) || FixedPoint.getY(secondary.getLeft()) < FixedPoint.getY(secondary.getTop())) ? primary.toArray() : secondary.toArray(), true, pointIndex, 50.0F);
        // The side-face choice tests the opposite coordinate, Y in the vertical layout and X
        // otherwise, on the same corner pairs.
        drawer.addShape((this.isVertical() ? FixedPoint.getY(primary.getLeft()) > FixedPoint.getY(primary.getBottom()) || FixedPoint.getY(secondary.getLeft()) > FixedPoint.getY(secondary.getBottom()) : Float.intBitsToFloat((int)primary.getLeft()) < Float.intBitsToFloat((int)primary.getTop()) || Float.intBitsToFloat((int)secondary.getLeft()) < Float.intBitsToFloat((int)secondary.getTop())) ? faceA : faceB, false, pointIndex, 25.0F);
        drawer.addShape(faceC, false, pointIndex, 100.0F);
    }

    /**
     * Only the rectangle picked by the end-quad test used in drawQuadSegments is added. The
     * connector joins both rectangles.
     */
    private void drawQuadPair(BoundingBox primary, BoundingBox secondary, ChartSeriesShapeDrawer drawer, int pointIndex) throws Exception {
        RectF primaryRect = primary.toRectangle();
        RectF secondaryRect = secondary.toRectangle();
        drawer.addConnector(primaryRect, secondaryRect, pointIndex, this.isVertical());
        drawer.addRectangle((this.isVertical() ? Float.intBitsToFloat((int)primary.getLeft()) < Float.intBitsToFloat((int)primary.getBottom()) || Float.intBitsToFloat((int)secondary.getLeft()) < Float.intBitsToFloat((int)secondary.getBottom()) : FixedPoint.getY(primary.getLeft()) < FixedPoint.getY(primary.getTop()) || FixedPoint.getY(secondary.getLeft()) < FixedPoint.getY(secondary.getTop())) ? primaryRect : secondaryRect, pointIndex);
    }

    /**
     * Centers the anchor across the bar's slot. Example with barWidth 10, barCount 3, index 0 and
     * overlap 0 in the non-vertical layout: x = X - 15 + 0 + 5 = X - 10. This is the center of the
     * bar computeBarRect places at X - 15 with width 10.
     */
    private long computeCategoryOffset(int barCount, int barIndex, long point) {
        float offset = computeBarOffset(this.barWidth, barCount, barIndex, this.chart.getOverlap(), this.chart.getPrimaryAxis().getReverseOrder());
        float x = this.isVertical() ? Float.intBitsToFloat((int)point) : Float.intBitsToFloat((int)point) - this.barWidth * (float)barCount / 2.0F + offset + this.barWidth / 2.0F;
        return FixedPoint.pack(x, this.isVertical() ? FixedPoint.getY(point) + this.barWidth * (float)barCount / 2.0F - this.barWidth - offset + this.barWidth / 2.0F : FixedPoint.getY(point));
    }

    /**
     * The value direction runs from start to end. The category position is taken from end and
     * spread over barCount slots. Example, vertical, with barWidth 10, barCount 2 and overlap 0:
     * index 0 has top Y and index 1 has top Y - 10, so the pair spans Y - 10 to Y + 10.
     */
    private RectF computeBarRect(int barCount, int barIndex, long start, long end) {
        float offset = computeBarOffset(this.barWidth, barCount, barIndex, this.chart.getOverlap(), this.chart.getPrimaryAxis().getReverseOrder());
        float x0 = this.isVertical() ? Float.intBitsToFloat((int)start) : Float.intBitsToFloat((int)end) - this.barWidth * (float)barCount / 2.0F;
        float y0 = this.isVertical() ? FixedPoint.getY(end) + this.barWidth * (float)barCount / 2.0F - this.barWidth : FixedPoint.getY(start);
        float left = this.isVertical() ? x0 : x0 + offset;
        float top = this.isVertical() ? y0 - offset : FixedPoint.getY(end);
        // Width goes negative when end lies before start, and drawBarSegment reads that sign.
        float width = this.isVertical() ? Float.intBitsToFloat((int)end) - Float.intBitsToFloat((int)start) : this.barWidth;
        float height = this.isVertical() ? this.barWidth : FixedPoint.getY(start) - FixedPoint.getY(end);
        return new RectF(left, top, width, height);
    }

    /**
     * Filled once and never reset, so later calls keep the first layout's midpoints. Entries for
     * NaN cells stay 0.
     */
    private void computeMidpoints(ChartPlane layout, ChartSeriesShapeDrawer drawer) throws Exception {
        if (this.midpoints == null) {
            double[] totals = AxisFormats.absoluteTotals(this.chart);
            this.midpoints = new long[totals.length];
            // X values come from the first series only, and totals supply the value for each
            // category.
            ChartSeries series = this.chart.getSeries().get(0);

            for(int i = 0; i < totals.length; ++i) {
                ChartValuePoint cell = series.getValuesSource().getPoint(i);
                if (!ChartValuePoint.isNaNPoint(cell)) {
                    // Grouping 1 measures each category against a total of 1.0. Other groupings
                    // use that category's absolute total.
                    double total = this.chart.getGrouping() == 1 ? 1.0D : totals[i];
                    long offset = layout.computeOffset(cell.getValue(), total);
                    long mapped = drawer.mapX(offset);
                    long projected = drawer.mapY(mapped);
                    // Stores the point halfway between the mapX position and its mapY projection.
                    this.midpoints[i] = FixedPoint.pack((Float.intBitsToFloat((int)mapped) + Float.intBitsToFloat((int)projected)) / 2.0F, (FixedPoint.getY(mapped) + FixedPoint.getY(projected)) / 2.0F);
                }
            }
        }

    }

    /**
     * Recomputed on each call from the range limit and the given drawer.
     */
    private void computeFirstMidpoint(ChartPlane layout, ChartSeriesShapeDrawer drawer) throws Exception {
        long mapped = drawer.mapX(layout.getRangeLimit());
        long projected = drawer.mapY(mapped);
        this.firstMidpoint = FixedPoint.pack((Float.intBitsToFloat((int)mapped) + Float.intBitsToFloat((int)projected)) / 2.0F, (FixedPoint.getY(mapped) + FixedPoint.getY(projected)) / 2.0F);
    }

    /**
     * The drawer is cached by series index, so depthIndex, layout, context and series gap only
     * take effect when it is first created.
     */
    private ChartSeriesShapeDrawer getOrCreateHelper(ChartPlane layout, ChartSeries series, ChartBuildContext renderContext, int depthIndex) {
        ChartSeriesShapeDrawer drawer = this.helperCache.get(series.getIndex());
        if (drawer == null) {
            drawer = new ChartSeriesShapeDrawer(layout, series, renderContext, depthIndex, this.getSeriesGap());
            this.helperCache.set(series.getIndex(), drawer);
        }

        return drawer;
    }

    /**
     * True for groupings 1 and 2, the stacked ones.
     */
    private boolean isCentered() {
        return this.chart.getGrouping() == 1 || this.chart.getGrouping() == 2;
    }

    /**
     * In grouping 0, series share depth and split the slot.
     */
    private boolean isSingleMode() {
        return this.chart.getGrouping() == 0;
    }

    private boolean isFixedWidth() {
        return this.chart.getGrouping() == 3;
    }

    private boolean isVertical() {
        // isVertical holds when barDirection is 0. In that layout a bar's length runs along X and
        // its width along Y.
        return this.chart.getBarDirection() == 0;
    }

    /**
     * Reads raw chart-data entry 16 and unboxes it as an Integer; a null or non-Integer value
     * throws.
     */
    private int getBarShape() {
        return (Integer)this.chart.getChartData().getRawValue(16);
    }

    /**
     * Reads raw chart-data entry 10 the same way; it is passed to each new drawer.
     */
    private int getSeriesGap() {
        return (Integer)this.chart.getChartData().getRawValue(10);
    }

    private BarChartGroup chart;
    /**
     * Set at the start of each render path before any bar or anchor is computed.
     */
    private float barWidth;
    /**
     * One shape drawer per series index, shared across points and render calls.
     */
    private IdMap2<ChartSeriesShapeDrawer> helperCache = new IdMap2();
    /**
     * Per-category points used by applyScale in groupings 1 and 2, filled by computeMidpoints.
     */
    private long[] midpoints;
    /**
     * Base point for applyScale in groupings 1 and 2, recomputed for each 3D bar.
     */
    private long firstMidpoint = 0L;
}
