package com.drarorel.tika.asp.words;

/**
 * Line chart group. Each getter reads a fixed chart-data item and casts it, so a wrong type throws
 * ClassCastException and a null Boolean throws on unboxing.
 */
class LineChartGroup extends ChartGroupBase implements ChartAxisPair {
    @Override
    int getChartType() {
        return 2;
    }

    private int getAxisSubIndex() {
        return ((Integer) getChartData().getRawValue(0)).intValue();
    }

    private int getAxisGroup() {
        return ((Integer) getChartData().getRawValue(1)).intValue();
    }

    @Override
    public final ChartAxis getPrimaryAxis() {
        // The primary axis is found by group and sub-index, the value axis by group alone.
        return getContainer().findAxisById(getAxisGroup(), getAxisSubIndex());
    }

    @Override
    public final ChartAxis getValueAxis() {
        return getContainer().getAxis(getAxisGroup());
    }

    final boolean hasDataLabels() {
        return ((Boolean) getChartData().getRawValue(5)).booleanValue();
    }

    final boolean isInverted() {
        return ((Boolean) getChartData().getRawValue(7)).booleanValue();
    }

    final boolean isClipped() {
        return ((Boolean) getChartData().getRawValue(24)).booleanValue();
    }

    final boolean getSmooth() {
        return ((Boolean) getChartData().getRawValue(25)).booleanValue();
    }

    final ChartGroupOptions getTrendline() {
        return (ChartGroupOptions) getChartData().getRawValue(26);
    }
}
