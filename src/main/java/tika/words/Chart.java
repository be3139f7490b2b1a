package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * Represents a chart object embedded into a document.
 */
public class Chart
{
    private ChartGroup dmlChart;
    private ChartSeriesCollection series;
    private DocumentShape dmlChartSpace;
    /**
     * The axis fields are cached only after a lookup succeeds.
     */
    private ChartAxis axisX;
    private ChartAxis axisY;
    private ChartAxis axisZ;


    Chart(DocumentShape chartSpace, ChartGroup chart)
    {
        this.dmlChartSpace = chartSpace;
        this.dmlChart = chart;
    }


    /**
     * Gets a collection of all series in the chart.
     *
     * @return A collection of all series in the chart.
     */
    public ChartSeriesCollection getSeries()
    {
        if (this.series == null)
        {
            // Created on first access over the same chart group and reused afterwards.
            this.series = new ChartSeriesCollection(this.dmlChart);
        }
        return this.series;
    }


    /**
     * Gets the title of the chart.
     *
     * @return The title of the chart.
     */
    public ChartTitle getTitle()
    {
        ChartTitleModel titleModel;
        // A missing title is created and stored in the group model, so reading the title adds one
        // to the chart.
        if ((titleModel = this.dmlChartSpace.getGroup()).getTitle() == null)
        {
            titleModel.setTitle(new ChartTitle(titleModel));
        }
        return titleModel.getTitle();
    }


    /**
     * Gets a Legend object that specifies the attributes of a legend belonging to the chart.
     *
     * @return A Legend object that specifies the attributes of a legend belonging to the chart.
     */
    public ChartLegend getLegend()
    {
        // As with the title, a missing legend is created and stored on first access.
        if (this.dmlChartSpace.getGroup().getLegend() == null)
        {
            this.dmlChartSpace.getGroup().setLegend(new ChartLegend());
        }
        return this.dmlChartSpace.getGroup().getLegend();
    }


    /**
     * Gets a ChartAxis that specifies the attributes of the x-axis of the chart.
     *
     * @return A ChartAxis that specifies the attributes of the x-axis of the chart.
     */
    public ChartAxis getAxisX()
    {
        ChartAxes axes;
        // Returns null when the chart does not support markers or is not ChartAxes. Nothing is
        // cached in that case, so every call checks again.
        if (this.axisX == null &&
                this.dmlChart.supportsMarkers() &&
                (axes = CollectionUtil.safeCast(this.dmlChart,
                        ChartAxes.class)) != null)
        {

            this.axisX = axes.getPrimaryAxis();
        }
        return this.axisX;
    }


    /**
     * Gets the ChartAxis that specifies the attributes of the y-axis of the chart.
     *
     * @return The ChartAxis that specifies the attributes of the y-axis of the chart.
     */
    public ChartAxis getAxisY()
    {
        ChartAxes axes;
        if (this.axisY == null &&
                this.dmlChart.supportsMarkers() &&
                (axes = CollectionUtil.safeCast(this.dmlChart,
                        ChartAxes.class)) != null)
        {

            // The y-axis maps to the category axis, not the primary one.
            this.axisY = axes.getCategoryAxis();
        }
        return this.axisY;
    }


    /**
     * Gets the ChartAxis that specifies the attributes of the z-axis of the chart.
     *
     * @return The ChartAxis that specifies the attributes of the z-axis of the chart.
     */
    public ChartAxis getAxisZ()
    {
        ChartAxesExtended axesExtended;
        // Needs the extended axes type; the z-axis is its secondary axis.
        if (this.axisZ == null &&
                this.dmlChart.supportsMarkers() &&
                (axesExtended = CollectionUtil
                        .safeCast(this.dmlChart, ChartAxesExtended.class)) != null)
        {

            this.axisZ = axesExtended.getSecondaryAxis();
        }
        return this.axisZ;
    }
}
