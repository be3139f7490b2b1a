package com.drarorel.tika.asp.words;

final class SeriesData
{
    /**
     * Each instance gets its own fresh stack. The rotation and the two scales (minimum, maximum, average) are read
     * from whichever entry is on top of it.
     */
    SeriesData(LayoutHost soucre)
    {
        this.source = soucre;
        this.statistics = new TransformStack();
    }

    final LayoutHost getSource()
    {
        return this.source;
    }

    final TransformStack getStatistics()
    {
        return this.statistics;
    }

    final double getMinimum()
    {
        return statistics.top().getRotation();
    }

    final double getMaximum()
    {
        return statistics.top().getScaleX();
    }

    final double getAverage()
    {
        return statistics.top().getScaleY();
    }

    final long getSequence()
    {
        return sequence;
    }

    final void setSequence(long value)
    {
        sequence = value;
    }

    private LayoutHost source;
    private TransformStack statistics;
    private long sequence = 0;
}
