package com.drarorel.tika.asp.words;

final class ScatterChartGroup extends ChartGroupBase implements ChartAxisPair {
    @Override
    final int getChartType() {
        return 6;
    }

    private int getXAxisId() {
        // Properties 0 and 1 must hold Integer values; null would fail on unboxing.
        return (Integer) this.getChartData().getRawValue(0);
    }

    private int getYAxisId() {
        return (Integer) this.getChartData().getRawValue(1);
    }

    @Override
    public final ChartAxis getPrimaryAxis() {
        // The Y axis id is passed before the X axis id.
        return this.getContainer().findAxisById(this.getYAxisId(), this.getXAxisId());
    }

    @Override
    public final ChartAxis getValueAxis() {
        return this.getContainer().getAxis(this.getYAxisId());
    }

    private int getGroupingType() {
        return (Integer) this.getChartData().getRawValue(33);
    }

    /// <summary>
    /// Determines whether or not this chart is one that uses stacking.
    /// </summary>
    final boolean isStackable() {
        // Grouping types 2 and 3 do not stack; every other value, including unknown ones, counts
        // as stacking.
        switch (this.getGroupingType()) {
            case 2:
            case 3:
                return false;

            default:
                return true;
        }
    }

    /// <summary>
    /// Determines whether or not this chart is drawn like a line chart, based on its grouping type.
    /// </summary>
    final boolean isLineLike() {
        // Only types 1, 2 and 5 count as line-like. Type 2 is line-like and non-stacking.
        switch (this.getGroupingType()) {
            case 1:
            case 2:
            case 5:
                return true;

            default:
                return false;
        }
    }
}
