/*
 * Draws each series of a ScatterChartGroup that has categories. For each such series it prepares
 * the error bar renderer and reads the series values and indices from the plane. It splits the
 * values into segments, draws each segment with the group's marker and line switches, and then
 * adds the series' data labels. Trendlines for the whole group are written once, after every
 * series is done. Legend label shapes come from NodeUtils.createLabel, which gets the group's
 * marker switch and the legend's width and entry metric.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/// <summary>
/// Draws the series in an ScatterChartGroup.
/// </summary>
final class ChartSeriesRenderer extends SeriesRenderer {
    public ChartSeriesRenderer(ChartGroupBase group) {
        super(group);
        // The group must be an ScatterChartGroup; any other type throws ClassCastException here.
        this.chart = (ScatterChartGroup) group;
    }

    @Override
    protected final void renderSeries(ChartPlane layout, ChartBuildContext buildContext) throws Exception {
        for (final ChartSeries series : this.chart.getSeries()) {
            final ChartSeries series1 = series;
            // A series without categories gets nothing at all: no error bar preparation, no
            // drawing and no data labels.
            if (!series1.hasCategories()) {
                continue;
            }

            // The error bar renderer is prepared again for each series before that series' values are read.
            this.getErrorBarRenderer().prepare(layout, buildContext);
            final long[] yValues = layout.getSeriesValues(series1);
            // splitSegments uses the series indices to break the values into a list of arrays, and
            // each array is drawn by its own drawSeries call below.
            final ArrayList<long[]> dataPoints = AxisFormats.splitSegments(yValues, layout.getSeriesIndices(series1));

            for (final long[] item : dataPoints) {
                final long[] item2 = item;
                AxisFormats.drawSeries(item2, buildContext, series1, false, this.chart.drawsMarkers(), this.chart.drawsLines());
            }

            // Labels are built from the full yValues array, not from the segments, so a label can
            // be created for any value no matter how the segments were split.
            this.addAllItems(DataLabelLayout.createAll(this.getContext(), series1, yValues));
        }

        // This runs after the loop, so it runs even when every series was skipped.
        TrendlineWriter.writeTrendlines(this.chart, layout, buildContext);
    }

    @Override
    protected final ShapeResizer createLabelInfo(int seriesIndex, ChartDataPoint categoryData, LegendLayout legendLayout,
                                                  ChartBuildContext buildContext) throws Exception {
        return NodeUtils.createLabel(true, this.chart.drawsMarkers(),
                                                   seriesIndex, categoryData, legendLayout.getMaxWidth(), legendLayout.getCurrentEntryMetric(), buildContext);
    }

    private ScatterChartGroup chart;
}
