package tika.words;

import java.util.ArrayList;

final class ChartSeriesRenderer2 extends SeriesRenderer
{
    public ChartSeriesRenderer2(ChartGroup2 ds)
    {
        super(ds);
        this.chart = (ChartPlotContext) ds;
    }

    /// <summary>
    /// Implement RenderContent for this chart type
    /// </summary>
    /// <param name="renderer">The renderer being used</param>
    /// <param name="context">The rendering context</param>
    @Override
    protected final void renderContent(ChartRenderer renderer, RenderContext context) throws Exception
    {
        for (ChartSeries series : chart.getSeries())
        {
            long[] x0 = renderer.getSeriesValues(series);
            long[] x1;
            // One extra slot repeats the first value to close the shape. For example, [a, b, c]
            // becomes [a, b, c, a].
            x1 = new long[x0.length + 1];
            System.arraycopy(x0, 0, x1, 0, x0.length);
            // repeat first value
            x1[x1.length - 1] = x1[0];

            if (isStandard())
            {
                // Standard grouping draws the whole closed line in one call, inside a push and pop
                // of pointAt(2). Every other grouping is drawn segment by segment.
                context.push(context.pointAt(2));
                LineChartRenderer.renderLine(x1, true, context, series, true, series.getSmooth());
                context.pop();
            } else
            {
                renderSegments(renderer, context, series, x0.length, x1);
            }

            // Labels are built from x1, so the repeated closing value is included.
            addItem(DataLabelLayout.create(getCalculator(), series, x1));
        }
    }

    /// Splits the closed series into segments and renders each of them.
    private void renderSegments(ChartRenderer renderer, RenderContext context, ChartSeries series, int count, long[] x1) throws Exception
    {
        // With fewer than two entries in gaps, nothing is drawn for this series.
        int[] gaps = renderer.getSeriesIndices(series);
        if (gaps.length > 1)
        {
            // see if we will need to add on for the start
            int last = gaps[gaps.length - 2] + gaps[gaps.length - 1];

            // Example: with count 5 and gaps [0, 2, 3, 2], last is 5 and gaps[0] is 0. The final
            // entry becomes 3, so the last segment reaches the repeated first value in x1.
            boolean addSegment = last == count && gaps[0] == 0;

            gaps[gaps.length - 1] += addSegment ? 1 : 0;

            ArrayList<long[]> segments = ChartRenderUtil.splitSegments(x1, gaps);
            for (long[] segment : segments)
            {
                long[] segmentCopy = segment;
                ChartRenderUtil.renderSeriesPoints(segmentCopy, context, series, isStandard(), isStacked(), true);
            }
        }
    }

    /// <summary>
    /// Create layout info for a chart point
    /// </summary>
    /// <param name="seriesIndex">The series index</param>
    /// <param name="point">The point to be laid out</param>
    /// <param name="legend">legend so far</param>
    /// <param name="pt">The rendering context</param>
    @Override
    protected final LayoutSlot createPointInfo(int seriesIndex, ChartDataPoint point, LegendLayout legend, RenderContext pt) throws Exception
    {
        // Standard uses the base layout. Other groupings use the factory with the legend's current
        // widths.
        if (isStandard())
        {
            return super.createPointInfo(seriesIndex, point, legend, pt);
        }

        return PointLayoutFactory.create(
                true,
                isStacked(),
                seriesIndex,
                point,
                legend.getMaxLabelWidth(),
                legend.getCurrentEntryMeasure(),
                pt);
    }

    /// <summary>
    /// true if  "stacked"
    /// </summary>
    private boolean isStacked()
    {
        // Grouping 1 means stacked and 0 means standard. Any other value is neither, so it takes
        // the segmented, unstacked path.
        return (chart.getGrouping() == 1 /*Stacked*/);
    }

    /// <summary>
    /// true if "standard"
    /// </summary>
    private boolean isStandard()
    {
        return chart.getGrouping() == 0 /*Standard*/;
    }

    private ChartPlotContext chart;
}
