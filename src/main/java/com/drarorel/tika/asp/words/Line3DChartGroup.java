/*
 * Extends the line chart group as chart type 3 and adds a secondary axis, looked up in the
 * container by the id stored in chart-data item 2.
 */
package com.drarorel.tika.asp.words;

final class Line3DChartGroup extends LineChartGroup implements ChartAxisGroup {
    @Override
    final int getChartType() {
        return 3;
    }

    private int getSecondaryAxisId() {
        // Item 2 is optional; when absent, -1 is passed to getAxis.
        Object result = getChartData().getRawValue(2);
        if (result != null) {
            // A stored item that is not an Integer throws ClassCastException.
            return ((Integer) result).intValue();
        }
        return -1;
    }

    @Override
    public final ChartAxis getSecondaryAxis() {
        return getContainer().getAxis(getSecondaryAxisId());
    }
}
