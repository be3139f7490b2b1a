/*
 * Adds to MarginStyle a chart property set that is created on first request and kept for the life
 * of the node.
 */
package com.drarorel.tika.asp.words;

/**
 * An ODF chart style (style:chart-properties): the margin style of the element with the chart
 * properties read for it.
 */
class ChartNode extends MarginStyle
{
    /**
     * The store is created on first call, so this getter never returns null.
     */
    final OdfChartPropertySet getChartProperties()
    {
        if (chartProperties == null)
            chartProperties = new OdfChartPropertySet();
        return chartProperties;
    }

    private OdfChartPropertySet chartProperties;
}
