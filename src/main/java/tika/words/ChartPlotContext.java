package tika.words;

final class ChartPlotContext extends ChartGroup2 implements ChartAxes
{
    @Override
    final int getChartType() /*override sealed */
    {
        return 5;
    }

    ///// <summary>
    ///// Id of the associated cross axis
    ///// </summary>

    private int getCrossAxisId()
    {
        // Chart data keys 0 and 1 are unboxed, so a null entry throws NullPointerException.
        return (Integer) getChartData().getItem(0);
    }

    ///// <summary>
    ///// Id of this value axis
    ///// </summary>

    private int getAxisId()
    {
        return (Integer) getChartData().getItem(1);
    }

    @Override
    public final ChartAxis getPrimaryAxis() /*override sealed */
    {
        // The primary axis needs both ids, while the category axis is looked up by this group's
        // own id alone.
        return getContext().getCrossedAxis(getAxisId(), getCrossAxisId());
    }

    @Override
    public final ChartAxis getCategoryAxis() /*override sealed */
    {
        return getContext().getAxisById(getAxisId());
    }

    ///// <summary>
    ///// Value for grouping - similar to stacked, percent etc
    ///// </summary>
    final int getGrouping()
    {
        // The renderer reads 0 as standard and 1 as stacked.
        return (Integer) getChartData().getItem(32);
    }
}
