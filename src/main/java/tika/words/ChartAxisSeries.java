/*
 * Reads chart-data slots as integers: slot 0 is used as a column index and slot 1 as a row index.
 * Together they look up the primary axis, and the row index alone selects the category axis.
 */
package tika.words;

class ChartAxisSeries extends ChartGroup2 implements ChartAxes
{
    @Override
    int getChartType() { return 10; }

    private int getColIndex() { return (int)getChartData().getValue(0); }

    private int getRowIndex() { return (int)getChartData().getValue(1); }

    @Override
    public final ChartAxis getPrimaryAxis() { return getContext().findAxis(getRowIndex(), getColIndex()); }

    @Override
    public final ChartAxis getCategoryAxis() { return getContext().getAxis(getRowIndex()); }

    final int getSetting15() { return (int)getChartData().getValue(15); }

    final int getSetting11() { return (int)getChartData().getValue(11); }

    final int getSetting12() { return (int)getChartData().getValue(12); }

    final int getSetting17() { return (int)getChartData().getValue(17); }
}
