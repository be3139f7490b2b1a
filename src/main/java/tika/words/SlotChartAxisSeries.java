package tika.words;

/**
 * Adds a secondary axis that is looked up by the slot index in chart-data slot 2.
 */
final class SlotChartAxisSeries extends ChartAxisSeries implements ChartAxesExtended
{
    @Override
    final int getChartType() { return 11; }

    // Falls back to -1 when no slot value is stored.
    private int getSlotIndex()
    {
        Object value;
        if ((value = getChartData().getValue(2)) != null)
            return (int)value;

        return -1;
    }

    @Override
    public final ChartAxis getSecondaryAxis() { return getContext().getAxis(getSlotIndex()); }
}
