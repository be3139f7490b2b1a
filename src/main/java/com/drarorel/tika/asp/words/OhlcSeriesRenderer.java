/*
 * Renders a stock chart group. Up to four series are assigned to high, low, close and open roles.
 * One candle rectangle is drawn per point from the high and open values, then each assigned
 * series' line and data labels, then trendlines. assignSeries must run before any drawing because
 * it sets the role fields, their data arrays and barWidth. Drop-line start items and end items are
 * added only when both the low and close roles are filled. getMinSeries and getMaxSeries expose
 * the low and close roles.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;

final class OhlcSeriesRenderer extends SeriesRenderer {
    private StockChartGroup chart;
    private ChartSeries highSeries;
    private ChartSeries lowSeries;
    private ChartSeries closeSeries;
    private ChartSeries openSeries;
    /**
     * Each name array holds an English and a Japanese series name.
     */
    private String[] openNames = {"Open" , "始値"};
    private String[] highNames = {"High" , "高値"};
    private String[] lowNames = {"Low" , "安値"};
    private String[] closeNames = {"Close" , "終値"};
    /**
     * Packed point values from getSeriesValues: the y coordinate is read with FixedPoint.getY, and
     * the low 32 bits hold x.
     */
    private long[] highData;
    private long[] lowData;
    private long[] closeData;
    private long[] openData;
    private float barWidth;
    public OhlcSeriesRenderer(ChartGroupBase group) {
        super(group);
        this.chart = (StockChartGroup)group;
    }

    @Override protected final void renderSeries(ChartPlane layout, ChartBuildContext context) throws Exception{
        this.getErrorBarRenderer().renderWithContext(layout, context);
        assignSeries(layout);
        // With the low or close role missing, both start and end items are skipped. Start items
        // also need drop lines.
        if((this.lowSeries == null) || (this.closeSeries == null)) {
        } else {
            if(this.chart.hasDropLines())
                this.addStartItems(layout, context);
            this.addEndItems(layout, context);
        }
        // One candle per point up to the group's maximum point count. renderPoint draws nothing
        // unless both high and open roles exist.
        for(int i = 0; i < this.chart.getMaxPointCount(); i++)
            this.renderPoint(i, context);
        // Roles that were never filled are skipped by the null check.
        this.renderSeries(context, this.highData, this.highSeries);
        this.renderSeries(context, this.openData, this.openSeries);
        this.renderSeries(context, this.lowData, this.lowSeries);
        this.renderSeries(context, this.closeData, this.closeSeries);
        TrendlineWriter.writeTrendlines(this.chart, layout, context);
    }

    @Override protected final ShapeResizer createLabelInfo(int index, ChartDataPoint point, LegendLayout legend, ChartBuildContext context) throws Exception{
        return NodeUtils.createPointShape(index, point, legend.getMaxWidth(), legend.getCurrentEntryMetric(), context);
    }

    private void renderPoint(int index, ChartBuildContext context) throws Exception {
        if((this.highSeries == null) || (this.openSeries == null))
            return;
        drawCandle(this.highData[index], this.openData[index], this.barWidth, this.chart.getUpDownBars(), context);
    }

    static void drawCandle(long high, long open, float barWidth, ChartGroupOptions format,
                           ChartBuildContext context) throws Exception {
        // Height is open y minus high y, and the rectangle starts at high y. For example, high y
        // 40 and open y 100 give height 60, so the up style and fill format apply. Open y 30 gives
        // height -10, so the down style and line format apply. The bar is centered on high's x: x
        // 200 and barWidth 10 give left 195.
        float open2 = FixedPoint.getY(open);
        float high2 = FixedPoint.getY(high);
        float height = open2 - high2;
        // The low 32 bits of a packed point hold its x coordinate as float bits.
        RectF rect =new RectF(Float.intBitsToFloat((int)high) -
                barWidth / 2.0F, FixedPoint.getY(high), barWidth, height);
        RenderState style = height < 0.0F ? context.getMetrics().getDownStyle() : context.getMetrics().getUpStyle();
        ChartShapeProperties shapeFormat = new ChartShapeProperties();

        // Without a group format, an empty ChartShapeProperties is applied.
        if(format != null) {
            shapeFormat = height < 0.0F ? format.getLineFormat(): format.getFillFormat();
        }

        ShapeNode candle = ShapeNode.ofRectangle(rect);
        AxisFormats.applyAxisStroke(candle, shapeFormat, null, style, 0);
        // Each candle goes into slot 19 of the build context.
        context.getSlot(19).append(candle);
    }

    private void renderSeries(ChartBuildContext context, long[] data, ChartSeries series) throws Exception{
        if(series != null) {
            AxisFormats.drawSeries(data, context, series, false, true, true);
            this.addAllItems(DataLabelLayout.createAll(this.getContext(), series, data));
        }
    }

    private void assignSeries(ChartPlane layout) throws Exception {
        // With four or more series, list position is used. With fewer, each series' own index is
        // used. For example, three series with indexes 1, 2 and 3 give positions 1, 2 and 3, so
        // the last falls to the open role.
        boolean swapOrder = this.chart.getSeries().size() >= 4;
        int orderIndex = 0;
        for(ChartSeries current : this.chart.getSeries()) {
            int prepress = (swapOrder) ? orderIndex : current.getIndex();
            classifySeries(layout, current, prepress);
            orderIndex++;
        }
        // The width is measured from the up/down bars gap width, or from 0 when the group has no
        // up/down bars.
        this.barWidth = layout.measureText(1, (this.chart.getUpDownBars() != null) ?
                this.chart.getUpDownBars().getGapWidth() : 0, 0);
    }

    // A series is matched by its name first; if no name matches, by its position.
    private void classifySeries(ChartPlane layout, ChartSeries series, int prepress) throws Exception {
        // The checks run in a fixed order and the first hit wins. A positional match applies only
        // when the name is in no array and that role is still empty. Anything else lands in the
        // open role, overwriting any earlier series there.
        boolean nameMatchHigh  = ArrayUtils.contains(this.openNames,  series.getName());
        boolean nameMatchOpen  = ArrayUtils.contains(this.highNames,  series.getName());
        boolean nameMatchLow   = ArrayUtils.contains(this.lowNames,   series.getName());
        boolean nameMatchClose = ArrayUtils.contains(this.closeNames, series.getName());
        boolean unknown = (!nameMatchHigh && !nameMatchOpen && !nameMatchLow && !nameMatchClose);

        if(nameMatchHigh ||
                (prepress == 0 && this.highSeries == null && unknown)) {
            this.highSeries = series;
            this.highData = layout.getSeriesValues(this.highSeries);
            return;
        }
        if(nameMatchOpen || (prepress == 1 &&
                    this.lowSeries == null && unknown)) {
            this.lowSeries = series;
            this.lowData = layout.getSeriesValues(this.lowSeries);
            return;
        }
        if(nameMatchLow || (prepress == 2 &&
                    this.closeSeries == null && unknown)) {
            this.closeSeries = series;
            this.closeData = layout.getSeriesValues(this.closeSeries);
            return;
        }
        this.openSeries = series;
        this.openData = layout.getSeriesValues(this.openSeries);
    }

    @Override
    protected final ChartSeries getMinSeries() {
        return this.lowSeries;
    }

    @Override
    protected final ChartSeries getMaxSeries() {
        return this.closeSeries;
    }
}
