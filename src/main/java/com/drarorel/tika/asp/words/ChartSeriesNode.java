/*
 * Text node holding a chart series name. Edits rename the series, and kind 2 lets
 * NodeMirror.findChartSeries find it.
 */
package com.drarorel.tika.asp.words;

final class ChartSeriesNode extends ChartTextNode {
    ChartSeriesNode(Document document, ChartSeries series) throws Exception
    {
        super(document, series.getName());
        this.series = series;
    }
    
    @Override
    protected final void setTextValue(String text)
    {
        // Writes the edited text back as the series name.
        this.series.setName(text);
    }
    
    @Override
    final int getNodeKind()
    {
        return 2;
    }
    
    final ChartSeries getSeries()
    {
        return this.series;
    }
    
    final void setSeries(ChartSeries series)
    {
        // Called by ChartNode2.syncChildren to point this node at the copied chart's series.
        this.series = series;
    }
    
    private ChartSeries series;
}
