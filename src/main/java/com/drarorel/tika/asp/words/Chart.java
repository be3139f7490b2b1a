/*
 * Presents a chart's series, title, legend and axes, built from the chart space and chart group
 * passed in. Each accessor creates or looks up its object on first use. Series and axes are cached
 * in fields here, while title and legend are created on the chart space's owner when missing, so
 * reading them adds them to that owner.
 */
package com.drarorel.tika.asp.words;

public class Chart {
    private ChartGroupBase dmlChart;
    private ChartSeriesCollection seriesCollection;
    private DmlChartSpace dmlChartSpace;
    private ChartAxis xAxis;
    private ChartAxis yAxis;
    private ChartAxis zAxis;

    Chart(DmlChartSpace dmlChartSpace, ChartGroupBase dmlChart) {
        this.dmlChartSpace = dmlChartSpace;
        this.dmlChart = dmlChart;
    }

    /**
     * Built once around the chart group and reused on later calls.
     */
    public ChartSeriesCollection getSeries() {
        if (this.seriesCollection == null) {
            this.seriesCollection = new ChartSeriesCollection(this.dmlChart);
        }

        return this.seriesCollection;
    }

    /**
     * A missing title is created with the owning chart, stored on it, and then read back from the
     * owner.
     */
    public ChartTitle getTitle() {
        DmlChart chartElement;
        if ((chartElement = this.dmlChartSpace.getOwner()).getTitle() == null) {
            chartElement.setTitle(new ChartTitle(chartElement));
        }

        return chartElement.getTitle();
    }

    public ChartLegend getLegend() {
        if (this.dmlChartSpace.getOwner().getLegend() == null) {
            this.dmlChartSpace.getOwner().setLegend(new ChartLegend());
        }

        return this.dmlChartSpace.getOwner().getLegend();
    }

    /**
     * Stays null unless the group reports markers and is a ChartAxisPair. A null result is not
     * cached, so later calls check again.
     */
    public ChartAxis getAxisX() {
        ChartAxisPair axisPair;
        if (this.xAxis == null && this.dmlChart.hasMarkers() && (axisPair = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(this.dmlChart, ChartAxisPair.class)) != null) {
            this.xAxis = axisPair.getPrimaryAxis();
        }

        return this.xAxis;
    }

    /**
     * Uses the same conditions as the X axis but takes the pair's value axis.
     */
    public ChartAxis getAxisY() {
        ChartAxisPair axisPair;
        if (this.yAxis == null && this.dmlChart.hasMarkers() && (axisPair = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(this.dmlChart, ChartAxisPair.class)) != null) {
            this.yAxis = axisPair.getValueAxis();
        }

        return this.yAxis;
    }

    /**
     * Needs a ChartAxisGroup rather than a pair, and takes its secondary axis.
     */
    public ChartAxis getAxisZ() {
        ChartAxisGroup axisGroup;
        if (this.zAxis == null && this.dmlChart.hasMarkers() && (axisGroup = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(this.dmlChart, ChartAxisGroup.class)) != null) {
            this.zAxis = axisGroup.getSecondaryAxis();
        }

        return this.zAxis;
    }
}
