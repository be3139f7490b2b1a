/*
 * Gives typed access to a line chart group's chart-data items by fixed index, and reports chart
 * type 2. Items 0 and 1 hold axis ids that are resolved through the container. The other items
 * hold flags and the up/down bar options. Subclasses such as the 3D group reuse these getters and
 * override the chart type.
 */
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

    private int getPrimaryAxisId() {
        // Item 0 must hold an Integer; if it is missing, unboxing throws NullPointerException.
        return ((Integer) getChartData().getRawValue(0)).intValue();
    }

    private int getValueAxisId() {
        return ((Integer) getChartData().getRawValue(1)).intValue();
    }

    @Override
    public final ChartAxis getPrimaryAxis() {
        // The primary axis is found by both axis ids, the value axis by its own id alone.
        return getContainer().findAxisById(getValueAxisId(), getPrimaryAxisId());
    }

    @Override
    public final ChartAxis getValueAxis() {
        // Only item 1 is used here, while getPrimaryAxis needs both items 0 and 1 to be present.
        return getContainer().getAxis(getValueAxisId());
    }

    final boolean hasDropLines() {
        return ((Boolean) getChartData().getRawValue(5)).booleanValue();
    }

    final boolean hasHiLowLines() {
        return ((Boolean) getChartData().getRawValue(7)).booleanValue();
    }

    final boolean hasMarker() {
        return ((Boolean) getChartData().getRawValue(24)).booleanValue();
    }

    final boolean getSmooth() {
        return ((Boolean) getChartData().getRawValue(25)).booleanValue();
    }

    final ChartGroupOptions getUpDownBars() {
        // The options object is returned as stored, without a copy, so changes to it affect the
        // chart data.
        return (ChartGroupOptions) getChartData().getRawValue(26);
    }
}
