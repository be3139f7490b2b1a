package com.drarorel.tika.asp.words;

import java.util.Date;
import java.util.Iterator;

/**
 * Holds no series of its own. Every call goes through chart.getSeries() or chart.addSeries, so it
 * always reflects the chart's current series.
 */
public class ChartSeriesCollection implements Iterable<ChartSeries> {
    private ChartGroupBase chart;

    ChartSeriesCollection(final ChartGroupBase chart) {
        this.chart = chart;
    }

    /**
     * Gets a chart series at the specified index.
     *
     * @param index int
     */
    public ChartSeries get(int index) {
        return chart.getSeries().get(index);
    }

    @Override
    public Iterator<ChartSeries> iterator() {
        return chart.getSeries().iterator();
    }

    public void removeAt(int index) {
        chart.getSeries().remove(index);
    }

    public void clear() {
        // Clearing also sets the primary axis display flag back to false, undoing what adding a
        // date series turned on.
        chart.getSeries().clear();
        this.updateDisplayFlag(false);
    }

    /**
     * Adds a new series with category labels and values.
     *
     * @param seriesName String
     * @param categories String[]
     * @param values     double[]
     */
    public ChartSeries add(String seriesName, String[] categories, double[] values) {
        // Checks run in this order: null, then empty, then unequal length, and the first failure
        // decides the message. After registration, the category labels become the series'
        // categories.
        if (categories == null || values == null) {
            throw new IllegalArgumentException("Data arrays must not be null.");
        }

        if (!(categories.length > 0 && values.length > 0)) {
            throw new IllegalArgumentException("Data arrays must not be empty.");
        }

        if (categories.length != values.length) {
            throw new IllegalArgumentException("Data arrays must be of the same size.");
        }

        final ChartSeries serie = addSeriesData(seriesName, values);
        serie.getCategorySource().setData(toStringData(categories));
        return serie;
    }

    /**
     * Adds a new series with numeric X values and Y values.
     *
     * @param seriesName String
     * @param xValues    double[]
     * @param yValues    double[]
     */
    public ChartSeries add(String seriesName, double[] xValues, double[] yValues) {
        if (xValues == null || yValues == null) {
            throw new IllegalArgumentException("Data arrays must not be null.");
        }

        if (!(xValues.length > 0 && yValues.length > 0)) {
            throw new IllegalArgumentException("Data arrays must not be empty.");
        }

        if (xValues.length != yValues.length) {
            throw new IllegalArgumentException("Data arrays must be of the same size.");
        }

        final ChartSeries serie = addSeriesData(seriesName, yValues);
        serie.getCategorySource().setData(toNumericData(xValues));
        return serie;
    }

    /**
     * Same checks as the public overloads. Date X values switch the primary axis display flag on,
     * except on pie-like charts, where the axes are left untouched.
     */
    private ChartSeries addWithDates(String series, com.drarorel.tika.asp.words.internal.DateValue[] xValues, double[] yValues) {
        if (xValues == null || yValues == null) {
            throw new IllegalArgumentException("Data arrays must not be null.");
        }


        if (!(xValues.length > 0 && yValues.length > 0)) {
            throw new IllegalArgumentException("Data arrays must not be empty.");
        }

        if (xValues.length != yValues.length) {
            throw new IllegalArgumentException("Data arrays must be of the same size.");
        }

        final ChartSeries serie = addSeriesData(series, yValues);
        serie.getCategorySource().setData(toDateData(xValues));
        if (!chart.isRadarType()) {
            this.updateDisplayFlag(true);
        }

        return serie;
    }

    /**
     * Adds a new series with date categories and values.
     *
     * @param seriesName String
     * @param dates      Date[]
     * @param values     double[]
     */
    public ChartSeries add(String seriesName, Date[] dates, double[] values) {
        // Dates are converted before the null, empty and length checks run.
        return this.addWithDates(seriesName, toDateValues(dates), values);
    }

    /**
     * Null stays null, so addWithDates reports it as missing data.
     */
    private static com.drarorel.tika.asp.words.internal.DateValue[] toDateValues(Date[] dates) {
        if (dates == null) {
            return null;
        }
        com.drarorel.tika.asp.words.internal.DateValue[] result = new com.drarorel.tika.asp.words.internal.DateValue[dates.length];
        for (int i = 0; i < dates.length; i++) {
            result[i] = com.drarorel.tika.asp.words.internal.DateValue.fromDate(dates[i]);
        }
        return result;
    }

    /**
     * Acts only when the chart has an axis pair and its primary axis is a category axis. Otherwise
     * nothing changes.
     */
    private void updateDisplayFlag(final boolean value) {
        final ChartAxisPair axisPair = com.drarorel.tika.asp.words.internal.NodeUtils.find(chart, ChartAxisPair.class);
        if (axisPair != null) {
            if (axisPair.getPrimaryAxis().isCategoryAxis()) {
                axisPair.getPrimaryAxis().getProperties().setProperty(2, value);
            }
        }
    }

    /**
     * Adds a new series of X values, Y values and bubble sizes for a bubble chart.
     *
     * @param seriesName  String
     * @param xValues     double[]
     * @param yValues     double[]
     * @param bubbleSizes double[]
     */
    public ChartSeries add(String seriesName, double[] xValues, double[] yValues, double[] bubbleSizes) {
        if (xValues == null || yValues == null) {
            throw new IllegalArgumentException("Data arrays must not be null.");
        }

        if (!(xValues.length > 0 && yValues.length > 0)) {
            throw new IllegalArgumentException("Data arrays must not be empty.");
        }

        if (xValues.length != yValues.length) {
            throw new IllegalArgumentException("Data arrays must be of the same size.");
        }

        // A chart type other than 15 only leaves a text message on the chart. The series is still
        // added as usual.
        if (chart.getChartType() != 15) {
            chart.getContainer().addWarning(1, "Please make sure you are using correct chart type. " +
                    "There is no way to set bubble size for non-bubble chart.");
        }

        final ChartSeries serie = addSeriesData(seriesName, yValues);
        // The new series takes the 3D look of the bubble chart it joins.
        BubbleChartGroup bubbleChart = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(chart, BubbleChartGroup.class);
        if (bubbleChart != null)
            serie.setBubble3D(bubbleChart.getBubble3D());

        serie.getCategorySource().setData(toNumericData(xValues));

        // bubbleSizes may be null, in which case the series gets no bubble size data. Only X and Y
        // take part in the checks above.
        if (bubbleSizes != null) {
            serie.getBubbleSource().setData(toNumericData(bubbleSizes));
        }

        return serie;
    }

    /**
     * The new series takes the current series count as its index and plot order, so the count must
     * be read before chart.addSeries. With two series present, the new one gets index 2 and plot
     * order 2. The given values are stored as the series values, and that same data is set as the
     * categories until the caller sets its own.
     */
    private ChartSeries addSeriesData(String name, double[] values) {
        final ChartSeries serie = new ChartSeries(chart);
        serie.setName(name);

        applyTypeFormatting(serie);
        serie.setIndex(chart.getSeries().size());
        serie.setOrder(serie.getIndex());
        serie.getValuesSource().setData(toNumericData(values));
        serie.getCategorySource().setData(serie.getValuesSource().getData());
        chart.addSeries(serie);
        return serie;
    }

    /**
     * Every series first gets a fresh default border in slot 5. Type codes 4, 6, 7, 8, 9 and 12
     * then replace it, codes 2 and 5 only add a marker, and all other codes keep the fresh border.
     */
    private void applyTypeFormatting(ChartSeries serie) {
        serie.getDataPointInternal().getProperties().setSlot(5, new ChartShapeProperties());

        // internal chart type codes
        switch (chart.getChartType()) {
            case 2:
            case 5:
                applyMarker(serie, 5);
                return;
            case 4:
                applyMarker(serie, 5);
                applyLineStyle(serie);
                return;
            case 6:
                applyMarker(serie, 1);
                applyLineStyle(serie);
                return;
            case 7:
            case 8:
            case 9:
            case 12:
                applyBubbleLine(serie);
                return;
        }
    }

    private static void applyBubbleLine(final ChartSeries series) {
        final ChartShapeProperties line = new ChartShapeProperties();

        line.setLineFormat(new LineFormat());

        SchemeColor schemeColor = new SchemeColor();
        schemeColor.setSchemeIndex(1);
        ShadingAdapter gradientFormat = new ShadingAdapter(schemeColor);

        line.getLineFormat().setGeometry(gradientFormat);
        line.getLineFormat().setWidthRaw(19050.0);

        series.getDataPointInternal().getProperties().setSlot(5, line);
    }

    private static void applyLineStyle(ChartSeries series) {
        final ChartShapeProperties line = new ChartShapeProperties();

        line.setLineFormat(new LineFormat());
        line.getLineFormat().setGeometry(new NoShading());
        line.getLineFormat().setEndCap(0);
        line.getLineFormat().setWidthRaw(19050.0);

        series.getDataPointInternal().getProperties().setSlot(5, line);
    }

    private static void applyMarker(ChartSeries series, int isAffectedBySpecials) {
        final ChartMarker marker = new ChartMarker();
        marker.getAttributes().setValue(0, isAffectedBySpecials);

        series.getDataPointInternal().getProperties().setSlot(4, marker);
    }

    /**
     * NaN entries are skipped but still use up an index, and the point count is the full array
     * length, so gaps stay in place. For example, {1.0, NaN, 3.0} gives points at 0 and 2 with a
     * count of 3.
     */
    private static ChartValueCache toNumericData(double[] data) {
        final ChartValueCache dataSeries = new ChartValueCache(2, false);
        int i = 0;

        for (double d : data) {
            if (!Double.isNaN(d)) {
                dataSeries.addPoint(new NumberFormatValue(i, d, "General"));
            }
            i++;
        }

        dataSeries.setLength(data.length);
        dataSeries.compact();
        return dataSeries;
    }

    /**
     * Every date becomes a point formatted "m/d/yyyy". No entries are skipped, so indexes match
     * array positions.
     */
    private static ChartValueCache toDateData(com.drarorel.tika.asp.words.internal.DateValue[] data) {
        final ChartValueCache dataSeries = new ChartValueCache(2, false);
        int i = 0;
        for (com.drarorel.tika.asp.words.internal.DateValue dt : data) {
            dataSeries.addPoint(new NumberFormatValue(i++, dt.toOADate(), "m/d/yyyy"));
        }

        dataSeries.setLength(data.length);
        dataSeries.compact();
        return dataSeries;
    }

    /**
     * Each label keeps its array position as its index, and the point count equals the array
     * length.
     */
    private static ChartValueCache toStringData(String[] data) {
        final ChartValueCache dataSeries = new ChartValueCache(1, false);
        int i = 0;

        for (String s : data) {
            dataSeries.addPoint(new NumberedLabel(i++, s));
        }

        dataSeries.setLength(data.length);
        dataSeries.compact();

        return dataSeries;
    }

    public int getCount() {
        return chart.getSeries().size();
    }
}
