/*
 * Holds the text of a chart series name. The name is copied in when the node is built, and setText
 * writes edited text back to the bound series.
 */
package tika.words;

final class ChartSeriesNode extends ChartTextNode
{
    ChartSeriesNode(Document doc, ChartSeries series) throws Exception
    {
        super(doc, series.getName());
        this.series = series;
    }

    @Override
    protected final void setText(String text)
    {
        series.setName(text);
    }

    @Override
    final int getKind()
    {
        // NodeMapper.getSeries searches the ancestors for kind 2.
        return 2;
    }

    final ChartSeries getSeries()
    {
        return this.series;
    }

    /**
     * Rebinds the node to another series without refreshing its text.
     */
    final void setSeries(ChartSeries series)
    {
        this.series = series;
    }

    private ChartSeries series;
}
