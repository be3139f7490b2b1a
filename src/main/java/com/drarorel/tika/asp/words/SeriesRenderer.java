/*
 * Base for drawing one chart group. renderWithContext binds the group to the build context, makes
 * slot canvas 15 current while the subclass's renderSeries draws, and then pops it. The same
 * instance adds legend entries, either per data point or per series. It also draws start and end
 * range segments into slots 17 and 18 from synthetic minimum and maximum series, built lazily over
 * all series of the group. Data label layouts collected through addItem are placed by layoutAll.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ShapeNode;

/**
 * 系列渲染器
 */
abstract class SeriesRenderer {
    /**
     * 根据指定的图表组初始化系列渲染器
     */
    protected SeriesRenderer(ChartGroupBase group) {
        this.group = group;
    }

    /**
     * A new binding is made on each call. Because pop is not reached when renderSeries throws, the
     * slot then stays on the context's stack.
     */
    final void renderWithContext(ChartPlane layout, ChartBuildContext ctx) throws Exception {
        this.context = new ChartBinding(ctx, this.group, layout.getRoot());
        ctx.push(ctx.getSlot(15));
        renderSeries(layout, ctx);
        ctx.pop();
    }

    /**
     * 派生类需要实现这个方法来渲染系列
     */
    protected abstract void renderSeries(ChartPlane layout, ChartBuildContext ctx) throws Exception;

    /**
     * Adds the legend entries of the group.
     */
    final void addLegendEntries(LegendLayout legend, ChartBuildContext ctx) throws Exception {
        // Inline layouts get one entry per data point of the first series, and all others get one
        // entry per series.
        if (legend.isInlineLayout())
            addPointLegendEntries(legend, ctx);
        else {
            addSeriesLegendEntries(legend, ctx);
        }
    }

    final void addTrendlineLegendEntries(LegendLayout legend, ChartBuildContext ctx) throws Exception {
        TrendlineWriter.writeTrendlineLabels(this.group, legend, ctx);
    }

    /**
     * 布局所有标签项
     */
    final void layoutAll() throws Exception {
        // All leader lines are updated in a first pass, and only then is each label applied.
        for (DataLabelLayout item : this.items) {
            item.updateLeaderLine();
        }
        for (DataLabelLayout item : this.items) {
            item.apply();
        }
    }

    protected void addPointLegendEntries(LegendLayout legend, ChartBuildContext ctx) throws Exception {
        // Only the first series is used, and the text of point i labels entry i.
        ChartSeries series = this.group.getSeries().get(0);
        String[] names = getPointTexts(series);
        for (int i = 0; i < names.length; i++)
            drawLabel(legend, ctx, series.getIndex(), series.getDataPointByIndex(i), names[i]);
    }

    protected void addSeriesLegendEntries(LegendLayout legend, ChartBuildContext ctx) throws Exception {
        // For edge placement, series run from last to first and their entries carry no group.
        // Otherwise they run in order and carry this group. Series without categories are skipped
        // either way.
        if (shouldRenderOnEdge(legend.getPosition())) {
            for (int i = this.group.getSeries().size() - 1; i >= 0; i--) {
                ChartSeries series = this.group.getSeries().get(i);
                if (series.hasCategories())
                    drawLabel(legend, ctx, series.getIndex(), series.getDataPointInternal(), series.getName());
            }
        } else {
            for (ChartSeries series : this.group.getSeries()) {
                if (series.hasCategories())
                    drawLabelInGroup(legend, ctx, series.getIndex(), series.getDataPointInternal(), series.getName(),
                            this.group);
            }
        }
    }

    protected final void drawLabel(LegendLayout legend, ChartBuildContext ctx, int i, ChartDataPoint dp, String text)
            throws Exception {
        drawLabelInGroup(legend, ctx, i, dp, text, null);
    }

    private void drawLabelInGroup(LegendLayout legend, ChartBuildContext ctx, int i, ChartDataPoint dp, String text,
                                  ChartGroupBase group) throws Exception {
        ShapeResizer info = createLabelInfo(i, dp, legend, ctx);
        legend.addFormattedEntry(info, text, group);
    }

    /**
     * Overridable hook. The default builds the entry's shape from the legend's maximum width and
     * current entry metric.
     */
    protected ShapeResizer createLabelInfo(int i, ChartDataPoint dp, LegendLayout legend, ChartBuildContext ctx)
            throws Exception {
        return NodeUtils.createLabel(i, dp, legend.getMaxWidth(), legend.getCurrentEntryMetric(), ctx);
    }

    /**
     * 为值创建数据范围元素
     */
    protected final void addValueItems(long[] vals, long valueOffset, ChartBuildContext ctx, DrawCanvas container)
            throws Exception {
        // Only group types 1 and 3 draw value items. Each value becomes a segment from val to a
        // point that shares its x (the low 32 bits read as a float) and takes the y of
        // valueOffset. For example, a value at (4, 10) with an offset y of 0 gives a vertical
        // segment from (4, 10) to (4, 0).
        if ((this.group.getChartType() != 1)
                && (this.group.getChartType() != 3))
            return;
        ChartShapeProperties properties =
                (ChartShapeProperties) this.group.getChartData().getRawValue(4);
        for (long val : vals) {
            addRange(val, com.drarorel.tika.asp.words.internal.FixedPoint.pack(
                            Float.intBitsToFloat((int) val), com.drarorel.tika.asp.words.internal.FixedPoint.getY(valueOffset)),
                    properties, ctx, container);
        }
    }

    /**
     * 向图表序列中添加起始对象
     */
    protected final void addStartItems(ChartPlane layout, ChartBuildContext ctx) throws Exception {
        // Types 0, 2 and 4 draw start items, and only types 2 and 4 also draw end items.
        if ((this.group.getChartType() != 0)
                && (this.group.getChartType() != 2)
                && (this.group.getChartType() != 4))
            return;
        addItems(layout, ctx, true);
    }

    /**
     * 向图表序列中添加终止对象
     */
    protected final void addEndItems(ChartPlane layout, ChartBuildContext ctx) throws Exception {
        if ((this.group.getChartType() != 2)
                && (this.group.getChartType() != 4))
            return;
        addItems(layout, ctx, false);
    }

    private void addItems(ChartPlane layout, ChartBuildContext ctx, boolean isStart) throws Exception {
        long limit = layout.getRangeLimit();
        // Start segments use raw chart-data value 4 as their format, and end segments use value 6.
        ChartShapeProperties properties = isStart
                ? (ChartShapeProperties) this.group.getChartData().getRawValue(4)
                : (ChartShapeProperties) this.group.getChartData().getRawValue(6);

        // At each point index, the minimum series gives the value and the lowest category value,
        // and the maximum series gives the highest category value. Any NaN among the three skips
        // the index.
        for (int i = 0; i < this.group.getMaxPointCount(); i++) {
            ChartValuePoint dataPoint = getMinSeries().getValuesSource().getPoint(i);
            ChartValuePoint startValue = getMinSeries().getCategorySource().getPoint(i);
            ChartValuePoint endValue = getMaxSeries().getCategorySource().getPoint(i);
            if ((ChartValuePoint.isNaNPoint(dataPoint))
                    || (ChartValuePoint.isNaNPoint(startValue))
                    || (ChartValuePoint.isNaNPoint(endValue))) continue;
            long startPos =
                    layout.computeOffset(dataPoint.getValue(), startValue.getValue());
            long endPos =
                    layout.computeOffset(dataPoint.getValue(), endValue.getValue());
            if (isStart) {
                // Both start segments in slot 17 run to one axis point, which keeps the minimum
                // position's x and takes the y of the range limit.
                DrawCanvas slot = ctx.getSlot(17);
                long axis = com.drarorel.tika.asp.words.internal.FixedPoint.pack(Float.intBitsToFloat((int) startPos), com.drarorel.tika.asp.words.internal.FixedPoint.getY(limit));
                addRange(startPos, axis, properties, ctx, slot);
                addRange(endPos, axis, properties, ctx, slot);
            } else {
                // End items join the minimum and maximum positions directly in slot 18.
                addRange(startPos, endPos, properties, ctx, ctx.getSlot(18));
            }
        }
    }

    /**
     * 添加图表范围
     */
    private static void addRange(long startPos, long endPos, ChartShapeProperties properties, ChartBuildContext ctx,
                                 DrawCanvas container) throws Exception {
        ShapeNode item = ShapeNode.ofRange(startPos, endPos);
        item.setStroke(
                AxisFormats.borderStroke(properties, ctx.getMetrics().getEffectList(), 0));
        container.append(item);
    }

    /**
     * 获取各数据点的文本
     */
    static String[] getPointTexts(ChartSeries series) {
        String[] names = new String[series.getPointCount()];
        for (int i = 0; i < series.getPointCount(); i++) {
            ChartValuePoint point = series.getValuesSource().getPoint(i);
            // A null point leaves an empty string, so the array keeps one text per index.
            names[i] = ((point != null) ? point.getText() : "");
        }
        return names;
    }

    final void addItem(DataLabelLayout item) {
        // Null layouts are dropped here, so addAllItems can take arrays containing nulls.
        if (item != null)
            com.drarorel.tika.asp.words.internal.NodeUtils.addToList(this.items, item);
    }

    final void addAllItems(DataLabelLayout[] items) {
        for (DataLabelLayout item : items)
            addItem(item);
    }

    /**
     * 图表序列渲染引擎
     */
    protected final ErrorBarRenderer getErrorBarRenderer() {
        // Created on first use and then kept for the life of this renderer.
        if (this.errorBarRenderer == null)
            this.errorBarRenderer = new ErrorBarRenderer(this.group);
        return this.errorBarRenderer;
    }

    private void computeMinMax() {
        // The synthetic series copy the value and category types of the first series but start
        // with empty caches. Every non-NaN value point of every series is added to both. Category
        // points feed a per-index minimum and maximum: with categories 3 and 7 at index 0, the
        // minimum series keeps 3 and the maximum keeps 7.
        ChartSeries firstSeries = this.group.getSeries().get(0);
        this.minSeries = new ChartSeries(this.group);
        this.minSeries.getValuesSource().setData(new ChartValueCache(firstSeries.getValuesSource().getType(), false));
        this.minSeries.getCategorySource().setData(new ChartValueCache(firstSeries.getCategorySource().getType(), false));
        this.maxSeries = new ChartSeries(this.group);
        this.maxSeries.getValuesSource().setData(new ChartValueCache(firstSeries.getValuesSource().getType(), false));
        this.maxSeries.getCategorySource().setData(new ChartValueCache(firstSeries.getCategorySource().getType(), false));

        for (ChartSeries s : this.group.getSeries()) {
            for (int i = 0; i < this.group.getMaxPointCount(); i++) {
                addBoundary(s.getValuesSource().getPoint(i));
                ChartValuePoint point = s.getCategorySource().getPoint(i);
                if (!ChartValuePoint.isNaNPoint(point))
                    updateMinMax(point, i);
            }
        }
    }

    /**
     * 添加边界
     * @param dp 图表数据点
     */
    private void addBoundary(ChartValuePoint dp) {
        if (ChartValuePoint.isNaNPoint(dp)) {
            return;
        }
        this.minSeries.getValuesSource().getData().addPoint(dp);
        this.maxSeries.getValuesSource().getData().addPoint(dp);
    }

    private void updateMinMax(ChartValuePoint point, int i) {
        ChartValuePoint current = this.maxSeries.getCategorySource().getPoint(i);
        // A point is added only when that index holds none yet or the new value is strictly
        // larger, so among equal values the first one stays.
        if ((ChartValuePoint.isNaNPoint(current)) || (current.getValue() < point.getValue()))
            this.maxSeries.getCategorySource().getData().addPoint(point);
        current = this.minSeries.getCategorySource().getPoint(i);
        if ((ChartValuePoint.isNaNPoint(current)) || (current.getValue() > point.getValue()))
            this.minSeries.getCategorySource().getData().addPoint(point);
    }

    protected ChartSeries getMinSeries() {
        // One pass builds both series, so whichever getter runs first fills both.
        if (this.minSeries == null) {
            computeMinMax();
        }
        return this.minSeries;
    }

    protected ChartSeries getMaxSeries() {
        if (this.maxSeries == null) {
            computeMinMax();
        }
        return this.maxSeries;
    }

    private boolean shouldRenderOnEdge(int position) {
        boolean isRightTopAligned =
                (position == 2) || (position == 3) || (position == 5);

        if (this.group.hasMarkers()) {
            // A group that reports markers must be a ChartAxisPair, or this cast throws
            // ClassCastException.
            ChartAxisPair pair = (ChartAxisPair) this.group;

            ChartAxis axis = pair.getPrimaryAxis();

            // Edge placement holds for a side-aligned, non-reversed, unstacked primary axis. It
            // also holds for a stacked axis that is not side-aligned when the legend position is
            // 2, 3 or 5. Groups without markers never qualify.
            boolean isLowAxis =
                    (axis.isSideAligned()) && (!axis.getReverseOrder()) && (!
                            AxisFormats.isStackedGrouping(this.group));

            boolean isTopAxis =
                    (!axis.isSideAligned()) && (AxisFormats.isStackedGrouping(this.group)) && (isRightTopAligned);

            return (isLowAxis) || (isTopAxis);
        }

        return false;
    }

    /**
     * 获取渲染器上下文
     */
    protected final ChartBinding getContext() {
        return this.context;
    }

    protected ArrayList<DataLabelLayout> items = new ArrayList();
    private ChartBinding context;
    private ChartGroupBase group;
    private ChartSeries minSeries;
    private ChartSeries maxSeries;
    private ErrorBarRenderer errorBarRenderer;
}
