/*
 * Draws the trendlines of a 2D, non-stacked chart group and adds their legend labels.
 * writeTrendlines binds a writer to the chart, its coordinate plane and the build context, then
 * walks every series' trendlines. Depending on the type, each trendline becomes one straight
 * segment (linear), an open polyline (exponential, logarithmic, polynomial, power) or a chain of
 * segments (moving average), and every shape goes to context slot 24. Points are packed longs
 * whose low 32 bits carry one coordinate as float bits, while FixedPoint.getY reads the other.
 * writeTrendlineLabels applies the same support check and builds one legend entry per trendline.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.LongList;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;

final class TrendlineWriter
{
    /**
     * All three fields are set once by the constructor and used by every write method.
     */
    private ChartGroupBase chart;
    private ChartPlane scaler;
    private ChartBuildContext context;

    private TrendlineWriter(ChartGroupBase chart, ChartPlane scaler, ChartBuildContext context)
    {
        this.chart = chart;
        this.scaler = scaler;
        this.context = context;
    }

    static void writeTrendlines(ChartGroupBase chart,
        ChartPlane scaler, ChartBuildContext context) throws Exception
    {
        // Unsupported chart groups are skipped without error, so callers may pass any chart group.
        if (!isSupported(chart))
            return;

        TrendlineWriter writer = new TrendlineWriter(chart, scaler, context);
        writer.writeAll();
    }

    static void writeTrendlineLabels(ChartGroupBase chart,
        LegendLayout legend, ChartBuildContext context) throws Exception
    {
        if (!isSupported(chart))
            return;

        for (ChartSeries series : chart.getSeries())
            if (series.getTrendlines().size() != 0)
                for (Trendline trendline : series.getTrendlines())
                {
                    // The text comes from trendlineLabel, while the entry is built from the
                    // trendline's label shape properties; entries are added even for trendlines
                    // that writeTrendline would not draw.
                    String label = trendlineLabel(trendline, series.getName());
                    legend.addEntry(ChartShapeUtils.buildEntry(trendline.getLabel(),
                        legend.getMaxWidth(), legend.getCurrentEntryMetric(), context), label);
                }
    }

    /**
     * A non-empty user name wins; otherwise the type picks a pattern filled with the series name,
     * e.g. a moving average with period 3 on series "Sales" gives "3 per. Mov. Avg. (Sales)".
     */
    private static String trendlineLabel(Trendline trendline, String parent)
    {
        if (StringUtil2.isNotEmpty(trendline.getName()))
            return trendline.getName();

        switch (trendline.getType())
        {
            case 2:
                return MessageFormatter.format("Log. ({0})", parent);

            case 4:
                return MessageFormatter.format("Poly. ({0})", parent);

            case 5:
                return MessageFormatter.format("Power ({0})", parent);

            case 3:
                return MessageFormatter.format("{0} per. Mov. Avg. ({1})", trendline.getPeriod(), parent);

            case 1:
                return MessageFormatter.format("Linear ({0})", parent);

            case 0:
                return MessageFormatter.format("Expon. ({0})", parent);
        }

        throw new IllegalArgumentException("Unexpected TrendlineType");
    }

    private void writeAll() throws Exception
    {
        // The series index is passed on because moving averages on bar charts need it to locate
        // this series' bar.
        for (int i = 0; i < chart.getSeries().size(); i++)
        {
            ChartSeries series = chart.getSeries().get(i);

            if (series.getTrendlines().size() != 0)
                for (Trendline trendline : series.getTrendlines())
                    writeTrendline(trendline, i);
        }
    }

    private void writeTrendline(Trendline trendline, int index) throws Exception
    {
        if (!trendline.isValid())
            return;

        switch (trendline.getType())
        {
            case 3:
                writeMovingAverage(trendline, index);
                break;

            case 1:
                writeLinear(trendline);
                break;

            case 0:
            case 2:
            case 4:
            case 5:
                writeCurveFit(trendline);
                break;

            default:
                throw new IllegalArgumentException("Unexpected TrendlineType");
        }
    }

    private void writeMovingAverage(Trendline trendline, int index) throws Exception
    {
        int period = trendline.getPeriod();

        // A moving average needs more points than the period; with 4 points and period 4 or more,
        // nothing is drawn.
        if (period >= trendline.getRegressionX().getCount())
            return;

        long[] data = computeValues(trendline.getRegressionX(), trendline);

        // Bar charts: shift the points to the centre of this series' bar.

        if (chart.getChartType() == 10)
        {
            BarChartGroup bar = (BarChartGroup)chart;

            int count = bar.getSeries().size();
            // The per-bar size depends on the bar count, gap width and overlap, and the shift
            // moves points from the group centre to this bar's centre. With size 10, count 3 and
            // offset 20, the shift is 20 - 15 + 5 = 10. In reversed order the shift goes along y
            // with its sign flipped.
            float size = scaler.measureText(count,
                bar.getGapWidth(), bar.getOverlap());

            float barWidthPx = size * count;
            float offsetPx = BarChartRenderer.computeBarOffset(size, count, index,
                bar.getOverlap(), bar.getPrimaryAxis().getReverseOrder());

            Transform sd = new Transform();
            if (isReversedOrder())
                sd.translate(0, -(
                    offsetPx - (barWidthPx / 2.0f) + (size / 2.0f)));
            else
                sd.translate(offsetPx - (barWidthPx / 2.0f) + (size / 2.0f), 0);

            sd.transformPoints(data);
        }

        // Each window of period consecutive points gives one average, so 6 points with period 3
        // give 4 averages.
        long[] ma = new long[data.length - (period - 1)];

        for (int i = 0; i < ma.length; i++)
        {
            // One coordinate is averaged over the period, the other
            // is taken from the last point of the period.

            float np = 0, np1 = 0;

            for (int j = 0; j < period; j++)
            {
                // The low 32 bits hold one coordinate as float bits; FixedPoint.getY reads the
                // other.
                long val = data[i + j];

                // In reversed order the float-bit coordinate is summed and y is taken from the
                // last point; otherwise the y values are summed, e.g. 2, 4 and 6 average to 4.
                if (isReversedOrder())
                {
                    np += Float.intBitsToFloat((int)val);
                    np1 = FixedPoint.getY(val);
                }
                else
                {
                    np = Float.intBitsToFloat((int)val);
                    np1 += FixedPoint.getY(val);
                }
            }

            ma[i] = FixedPoint.pack(isReversedOrder()? (np / period) : np,
                isReversedOrder()? np1 : (np1 / period));
        }

        // Consecutive averages are joined pairwise, so 4 averages give 3 segments.
        for (int i = 0; i < ma.length - 1; i++)
            writeSegment(ma[i], ma[i + 1], trendline.getLabel());
    }

    private void writeCurveFit(Trendline trendline) throws Exception
    {
        writeSeriesData(computeValues(trendline.getRegressionX(), trendline),
            trendline.getLabel());
    }

    private void writeLinear(Trendline trendline) throws Exception
    {
        long[] data = computeValues(trendline.getRegressionX(), trendline);
        // A straight fit needs only its two end points; this assumes at least one regression x
        // value.
        writeSegment(data[0], data[data.length - 1], trendline.getLabel());
    }

    private long[] computeValues(LongList timeSeries, Trendline trendline) throws Exception
    {
        long[] points = new long[timeSeries.getCount()];
        boolean isPlaceholder = trendline.getPoints().hasErrors();

        for (int i = 0; i < points.length; i++)
        {
            float value = Float.intBitsToFloat((int)timeSeries.get(i));

            if (isPlaceholder)
            {
                // The x value is a 1-based point position; interpolate
                // between the neighbouring points for fractional positions.

                int original = (int)value - 1;
                float time = value - (int)value;
                // For example, position 2.25 reads point index 1 and adds a quarter of the
                // difference to point index 2.
                double np = trendline.getPoints().getPoint(original).getValue();

                if (time > 0)
                    np += (trendline.getPoints().getPoint(original + 1).getValue() -
                        trendline.getPoints().getPoint(original).getValue()) * time;

                value = (float)np;
            }

            // The possibly interpolated value and the y from the regression entry are mapped
            // through the plane into a packed drawing point.
            points[i] = scaler.computeOffsetRounded(value,
                FixedPoint.getY(timeSeries.get(i)), false);
        }

        return points;
    }

    private void writeSeriesData(long[] data,
        ChartShapeProperties gc) throws Exception
    {
        data = ChartShapeUtils.normalizeLongs(data, true);

        // All points form one open subpath on a single shape, stroked with the trendline's line
        // format at the current metrics scale.
        ShapeNode shape = new ShapeNode();

        // Emit path locations.

        NodeUtils.addItem(shape.getGeometry().getSubpaths(),
            Subpath.createOpenFromArray(data));

        shape.setStroke(AxisFormats.lineStroke(gc.getLineFormat(), context.getMetrics().getScale(), 0));
        context.getSlot(24).append(shape);
    }

    private void writeSegment(long startLoc, long endLoc, ChartShapeProperties gc) throws Exception
    {
        context.getSlot(24).append(
            createSegment(startLoc, endLoc, gc, context));
    }

    private static ShapeNode createSegment(long startLoc, long endLoc,
        ChartShapeProperties gc, ChartBuildContext context) throws Exception
    {
        // Both segment writers stroke the segment the same way as writeSeriesData strokes its
        // polyline.
        ShapeNode shape = ShapeNode.ofRange(startLoc, endLoc);
        shape.setStroke(AxisFormats.lineStroke(gc.getLineFormat(), context.getMetrics().getScale(), 0));
        return shape;
    }

    private static boolean isSupported(ChartGroupBase chart)
    {
        // 3D and stacked groups are rejected before the chart type is checked; among the remaining
        // types, only the listed codes pass.
        if (chart.is3DType())
            return false;

        if (AxisFormats.isStackedGrouping(chart))
            return false;

        switch (chart.getChartType())
        {
            case 0:
            case 2:
            case 4:
            case 6:
            case 10:
            case 15:
                return true;
        }

        return false;
    }

    private boolean isReversedOrder()
    {
        // Only chart type 10, the bar group handled in writeMovingAverage, can be reversed,
        // decided by the raw chart-data value at key 15 being 0.
        if (chart.getChartType() == 10)
        {
            int orientation = ((Integer)chart.getChartData()
                    .getRawValue(15)).intValue();

            return orientation == 0;
        }

        return false;
    }
}
