/*
 * Draws the bubble series of a chart group. For each series point, the value and category become a
 * plot position and the bubble-source value becomes a diameter. Each bubble is an arc-outlined
 * shape with the point's stroke and an optional bitmap fill, appended under the chart slot pushed
 * on the build context. renderSeries must set bubbleScale before any call to computeBubbleSize,
 * which reads it. Error bars are rendered before the bubbles and trend lines after them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;

/**
 *   Renderer for bubble charts.
 */
final class BubbleRenderer extends SeriesRenderer
{
    public BubbleRenderer(ChartGroupBase group)
    {
        super(group);
        // The group is kept as a BubbleChartGroup for its series, size mode, size scale and 3D
        // flag, so any other group type fails this cast.
        chart = (BubbleChartGroup)group;
    }

    private BubbleChartGroup chart;
    /**
     * Base bubble size unit, recomputed from the plane offsets on each render call.
     */
    private float bubbleScale;

    /**
     * Draws bubbles after the error bar output, then the trend lines. bubbleScale is the smaller
     * offset divided by 8, so offsets 80 and 40 give 5.
     */
    @Override
    protected final void renderSeries(
        ChartPlane info,
        ChartBuildContext context) throws Exception
    {
        // Compute scale of x and y dimensions for bubble size.
        bubbleScale = Math.min(info.getOffsetX(), info.getOffsetY()) / 8f;

        getErrorBarRenderer().renderWithContext(info, context);

        // Slot 15 is the value BubbleChartGroup.getChartType returns. All bubbles go into it until the
        // pop below.
        context.push(context.getSlot(15));
        for (ChartSeries series : chart.getSeries())
        {
            for (int j = 0; j < series.getPointCount(); j++)
            {
                ChartValuePoint value1 = series.getValuesSource().getPoint(j);
                ChartValuePoint value2 = series.getCategorySource().getPoint(j);
                ChartValuePoint value3 = series.getBubbleSource().getPoint(j);
                // A point is skipped when its value, category or bubble size is NaN, so it gets
                // neither a shape nor a data label.
                if (ChartValuePoint.isNaNPoint(value1)
                    || ChartValuePoint.isNaNPoint(value2)
                    || ChartValuePoint.isNaNPoint(value3))
                    continue;

                // The timestamp holds the packed plot location and the value holds the bubble
                // diameter, which is both the width and the height of the bounds.
                TimedValue point = new TimedValue(
                    info.computeOffset(value1.getValue(), value2.getValue()),
                    computeBubbleSize(value3));

                // The packed location holds the x coordinate as float bits in its low word.
                RectF bounds = new RectF(Float.intBitsToFloat((int) point.getTimestamp()) - point.getValue() / 2,
                    FixedPoint.getY(point.getTimestamp()) - point.getValue() / 2, point.getValue(), point.getValue());

                ShapeNode pt = createBubbleElement(
                    series.getIndex(),
                    chart.getBubble3D(),
                    series.getDataPointByIndex(j),
                    bounds,
                    context);

                context.current().append(pt);
                // Each drawn bubble also registers a data label layout for point index j.
                addItem(DataLabelLayout.createFromSeries(getContext(), j, series, point));
            }
        }
        // The pop matches the push of slot 15, so the trend lines written next do not go into the
        // bubble slot.
        context.pop();

        TrendlineWriter.writeTrendlines(chart, info, context);
    }

    @Override
    protected final ShapeResizer createLabelInfo(
        int seriesIdx,
        ChartDataPoint dataPoint,
        LegendLayout layout,
        ChartBuildContext context) throws Exception
    {
        // Legend entries use the chart's 3D flag, with their size taken from the layout's maximum
        // width and current entry metric.
        return BubbleLabelFactory.create(seriesIdx,
            chart.getBubble3D(),
            dataPoint,
            layout.getMaxWidth(),
            layout.getCurrentEntryMetric(),
            context);
    }

    static ShapeNode createBubbleElement(
        int seriesIdx,
        boolean bubble3D,
        ChartDataPoint dataPoint,
        RectF bounds,
        ChartBuildContext context)
        throws Exception
    {
        ShapeNode box = new ShapeNode();
        Arc arc = new Arc(bounds);
        Subpath path = new Subpath();
        // The arc spanning the bounds becomes a subpath of the shape's geometry, which gives the
        // bubble outline.
        path.appendFrom(arc);
        NodeUtils.addPath(box.getGeometry().getSubpaths(), path);
        AxisFormats.applyPointStroke(
            box,
            dataPoint,
            context.getMetrics().getLayoutAdapter(),
            seriesIdx);

        // The fill is replaced with a bitmap fill when either the whole chart or this data point
        // asks for 3D bubbles.
        if (bubble3D || dataPoint.getBubble3D())
        {
            box.setFill(ChartSeriesShapeDrawer.withBitmapFill(
                box.getFill(),
                bounds,
                context.getBytesCache()));
        }

        return box;
    }

    private float computeBubbleSize(ChartValuePoint value)
    {
        double dataSize;
        // Size mode 0 makes bubble area proportional to the value, and any other mode makes the
        // diameter proportional. With bubbleScale 5, max 100 and value 25, mode 0 gives
        // sqrt(25*25/100) = 2.5 and the other mode gives 25*5/100 = 1.25.
        if (chart.getSizeMode() == 0)
            dataSize = Math.sqrt(value.getValue()
                * (bubbleScale * bubbleScale)
                / chart.getMaxValue());
        else
            dataSize =
                value.getValue() * bubbleScale / chart.getMaxValue();

        // dataSize is doubled and then multiplied by the size scale read as a percentage, so 2.5
        // at scale 100 gives 5.0.
        return (float)(2 * dataSize * chart.getSizeScale() / 100);
    }
}
