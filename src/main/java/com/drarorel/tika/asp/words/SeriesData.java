package com.drarorel.tika.asp.words;

final class SeriesData
{
    /**
     * Each instance gets its own fresh stack. The minimum, maximum and average are always read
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
        return statistics.top().getMinimum();
    }

    final double getMaximum()
    {
        return statistics.top().getMaximum();
    }

    final double getAverage()
    {
        return statistics.top().getAverage();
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
