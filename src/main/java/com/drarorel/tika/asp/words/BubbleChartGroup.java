/*
 * Reads a bubble chart group's settings from positional raw values of its chart data: axis ids at
 * 0 and 1, the 3D flag at 18, the size scale at 19 and the size mode at 21. The axis ids are
 * resolved through the container. It also finds the largest bubble size over all series. That size
 * is computed on the first getMaxValue call and then kept in maxValue.
 */
package com.drarorel.tika.asp.words;

/**
 *   Represents a bubble chart.
 */
final class BubbleChartGroup extends ChartGroupBase
    implements ChartAxisPair
{
    /**
     *   Chart data record type for the bubble chart.
     */
    @Override
    final int getChartType()
    {
        // BubbleRenderer uses this same number as its render slot.
        return 15;
    }

    /**
     *   Id of the primary (X) axis.
     */
    private int getPrimaryAxisId()
    {
        // The raw value is unboxed by a cast, so a null or differently typed entry throws here
        // instead of giving a default; the same holds for the other raw value getters.
        return (Integer)getChartData().getRawValue(0);
    }

    /**
     *   Id of the value (Y) axis.
     */
    private int getValueAxisId()
    {
        return (Integer)getChartData().getRawValue(1);
    }

    /**
     *   X axis.
     */
    @Override
    public final ChartAxis getPrimaryAxis()
    {
        return getContainer().findAxisById(
            getValueAxisId(),
            getPrimaryAxisId());
    }

    /**
     *   Y axis.
     */
    @Override
    public final ChartAxis getValueAxis()
    {
        return getContainer().getAxis(getValueAxisId());
    }

    /**
     *   Bubbles drawn with a pseudo 3D effect if true.
     */
    final boolean getBubble3D()
    {
        return (Boolean)getChartData().getRawValue(18);
    }

    /**
     *   Scaling factor for bubbles.
     */
    final int getSizeScale()
    {
        return (Integer)getChartData().getRawValue(19);
    }

    /**
     *   Scaling mode for bubbles, 0 - area, 1 - width.
     */
    final int getSizeMode()
    {
        return (Integer)getChartData().getRawValue(21);
    }

    /**
     *   Compute the maximum for the series bubble source.
     */
    private void computeMaxValue()
    {
        // Starting at 0 means a chart with no valid sizes, or only negative ones, gets a maximum
        // of 0.
        maxValue = 0;
        for (ChartSeries series: getSeries())
        {
            // Each series is walked up to its own point count, and each size is read by index from
            // that series' bubble source.
            for (int i = 0; i < series.getPointCount(); i++)
            {
                ChartValuePoint point = series.getBubbleSource().getPoint(i);
                // NaN sizes are skipped, so they cannot turn the maximum into NaN.
                if (ChartValuePoint.isNaNPoint(point))
                    continue;
                // Example: sizes 3, NaN and 7 across two series give 7; sizes -2 and -5 give 0,
                // because the starting 0 is never undercut.
                maxValue = Math.max(maxValue, point.getFloatValue());
            }
        }
    }

    /**
     * NaN marks the value as not yet computed. The first getMaxValue call fills it, and that
     * result is kept even if the series change later.
     */
    private float maxValue = Float.NaN;
    /**
     *   Largest bubble.size value.
     */
    final float getMaxValue()
    {
        if (Float.isNaN(maxValue))
            computeMaxValue();

        return maxValue;
    }
}
