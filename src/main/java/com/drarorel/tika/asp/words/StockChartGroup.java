/*
 * Exposes a stock chart group by reading raw chart-data slots: 0 and 1 hold axis ids, 5 the
 * drop-line flag and 26 the up-down bar options. Axis lookups go through the container.
 */
package com.drarorel.tika.asp.words;

/**
 * Settings are read from fixed chart-data slots and cast, so a slot holding another type throws
 * ClassCastException.
 */
final class StockChartGroup extends ChartGroupBase implements ChartAxisPair {
    @Override
    final int getChartType() {
        return 4;
    }

    private int getPrimaryAxisId() {
        // An empty slot would throw NullPointerException on unboxing.
        return ((Integer)this.getChartData().getRawValue(0)).intValue();
    }

    private int getValueAxisId() {
        return ((Integer)this.getChartData().getRawValue(1)).intValue();
    }

    @Override
    public final ChartAxis getPrimaryAxis() {
        // The value axis id is passed before the primary id.
        return this.getContainer().findAxisById(this.getValueAxisId(), this.getPrimaryAxisId());
    }

    @Override
    public final ChartAxis getValueAxis() {
        return this.getContainer().getAxis(this.getValueAxisId());
    }

    final boolean hasDropLines() {
        return ((Boolean)this.getChartData().getRawValue(5)).booleanValue();
    }

    final ChartGroupOptions getUpDownBars() {
        return (ChartGroupOptions)this.getChartData().getRawValue(26);
    }
}
