/*
 * Bubble chart group that reads its axis ids and bubble settings from numbered chart-data
 * properties and resolves the axes through the chart context. It also finds the largest bubble
 * size across all series, computes it on first request and caches it in a NaN-initialised field.
 * The renderer divides each bubble size by that maximum.
 */
package tika.words;

final class BubbleChart extends ChartGroup2 implements ChartAxes
{
    @Override int getChartType()
    {
        return 15;
    }

    /**
     * Property 0 holds the X axis id and property 1 the Y axis id; the casts assume these slots
     * hold integers.
     */
    private int getXAxisId()
    {
        return (int) this.getChartData().getProperty(0);
    }

    private int getYAxisId()
    {
        return (int) this.getChartData().getProperty(1);
    }

    @Override public final ChartAxis getPrimaryAxis()
    {
        // The lookup passes the Y id first and the X id second.
        return this.getContext().findAxis(this.getYAxisId(), this.getXAxisId());
    }

    @Override public final ChartAxis getCategoryAxis()
    {
        return this.getContext().getAxis(this.getYAxisId());
    }


    /**
     * Properties 18, 19 and 21 hold the 3D flag, the bubble scale percentage and the size
     * representation mode.
     */
    final boolean getBubble3D()
    {
        return (boolean) this.getChartData().getProperty(18);
    }

    final int getBubbleScale()
    {
        return (int) this.getChartData().getProperty(19);
    }

    final int getSizeRepresentation()
    {
        return (int) this.getChartData().getProperty(21);
    }

    /**
     * Points whose size is missing are skipped, and the running maximum starts at 0, so with no
     * usable sizes the result is 0.
     */
    private void computeMaxValue()
    {
        DataPoint p;
        maxValue = 0;
        for (ChartSeries series : getSeries())
            for (int i = 0; i < series.getPointCount(); i++)
                if (!DataPoint.isMissing(p = series.getBubbleSizes().getPoint(i)))
                    maxValue = Math.max(maxValue, p.getScale());

    }

    final float getMaxValue()
    {
        // NaN marks "not computed yet", so the scan runs once and its result is kept for the life
        // of the instance.
        if (Float.isNaN(maxValue))
            computeMaxValue();
        return maxValue;
    }

    private float maxValue = Float.NaN;
}
