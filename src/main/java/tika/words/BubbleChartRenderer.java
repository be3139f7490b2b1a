/*
 * Draws a bubble chart by placing, for every point whose value, category and size all exist, a
 * circle centred on the point's plotted position. The circle's diameter comes from the size
 * compared with the chart's largest size and from a base scale taken from the renderer's smaller
 * axis scale. Each bubble is added to a pushed drawing group, given a data label layout, and may
 * get an image-filtered fill for 3D. Trendlines are built after that group is popped.
 */
package tika.words;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.GeometryPath;
import tika.words.internal.InternalUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;

final class BubbleChartRenderer extends SeriesRenderer
{
    public BubbleChartRenderer(ChartGroup2 chart)
    {
        super(chart);
        this.chart = (BubbleChart) chart;
    }

    @Override protected final void renderContent(ChartRenderer renderer, RenderContext3 context) throws Exception
    {
        // The base scale is one eighth of the smaller axis scale, so scales of 800 and 600 give
        // 75; it must be set before any bubble size is computed.
        this.bubbleScale = Math.min(renderer.getScaleX(), renderer.getScaleY()) / 8;
        getCache().prepare(renderer, context);
        // Bubbles go into the group pushed here, which is popped once all series are drawn.
        context.push(context.pointAt(15));
        for (ChartSeries series : chart.getSeries())
        {
            for (int i = 0; i < series.getPointCount(); i++)
            {
                DataPoint value = series.getValues().getPoint(i);
                DataPoint category = series.getCategories().getPoint(i);
                DataPoint size = series.getBubbleSizes().getPoint(i);
                // A point lacking any one of value, category or size is not drawn and gets no data
                // label.
                if (DataPoint.isMissing(value) || DataPoint.isMissing(category) || DataPoint.isMissing(size))
                    continue;
                // The time slot holds the packed position from computeX and the value slot holds
                // the diameter.
                TimedValue item = new TimedValue(renderer.computeX(value.getValue(), category.getValue()), computeBubbleSize(size));
                // The X coordinate is stored as float bits in the low 32 bits of the packed
                // position. Subtracting half the diameter from each coordinate gives a square with
                // the point at its centre.
                Rect bounds = new Rect(Float.intBitsToFloat((int) item.getTime()) - item.getValue() / 2,
                        PackedPoint.unpackY(item.getTime()) - item.getValue() / 2, item.getValue(), item.getValue());

                ShapeElement bubble = createBubble(series.getIndex(), chart.getBubble3D(), series.getPointByIndex(i), bounds, context);
                context.current().add(bubble);
                addItem(DataLabelLayout.create(this.getCalculator(), i, series, item));
            }
        }

        context.pop();
        // Trendlines are built after the pop, so they are not part of the bubble group.
        TrendlineBuilder.build(this.chart, renderer, context);
    }

    @Override protected final LayoutSlot createPointInfo(int index, ChartDataPoint point, LegendLayout legend,
                                                         RenderContext3 context) throws Exception
    {
        // Legend entries use the chart-level 3D flag together with the legend's label width and
        // current entry measure.
        return NodeUtils.createSlot(index, chart.getBubble3D(), point, legend.getMaxLabelWidth(), legend.getCurrentEntryMeasure(), context);
    }

    /**
     * Builds one ellipse path inscribed in the given bounds and formats it with the point's style
     * for the series index. The fill goes through the image filter when either the chart or the
     * point is flagged 3D.
     */
    static ShapeElement createBubble(int index, boolean is3D, ChartDataPoint point, Rect bounds, RenderContext3 context) throws Exception
    {
        ShapeElement shape = new ShapeElement();
        ArcDescriptor arc = new ArcDescriptor(bounds);
        GeometryPath path = new GeometryPath();
        path.addShape(arc);
        InternalUtil.addPath(shape.getTransform().getPaths(), path);
        ChartRenderUtil.renderPointFormat(shape, point, context.getCursor().getStyles(), index);
        if (is3D || point.getBubble3D())
            shape.setFill(ChartSeriesShapes.applyImageFilter(shape.getFill(), bounds, context.getByteCache()));
        return shape;
    }

    /**
     * With a base scale of 100, a bubble scale of 100 and a size of a quarter of the chart
     * maximum, the diameter is 2·√2500 = 100 in square-root mode and 2·25 = 50 in linear mode; a
     * size equal to the maximum gives 200 in both.
     */
    private float computeBubbleSize(DataPoint value)
    {
        //With size representation 0 the diameter grows with the square root of the value, otherwise linearly.
        return (float) (2 * (this.chart.getSizeRepresentation() == 0
                ? Math.sqrt(value.getValue() * (this.bubbleScale*this.bubbleScale) / this.chart.getMaxValue())
                : value.getValue() * this.bubbleScale / this.chart.getMaxValue()) * this.chart.getBubbleScale()/100);
    }

    private float bubbleScale;
    private BubbleChart chart;
}
