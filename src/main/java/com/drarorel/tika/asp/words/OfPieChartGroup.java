/*
 * Exposes the settings of a chart group whose chart type is fixed at 12. Each getter reads one
 * value from the chart data property bag under a fixed integer key, so the group itself holds no
 * state and every call reflects the current contents of that bag.
 */
package com.drarorel.tika.asp.words;

final class OfPieChartGroup extends PieChartGroup {

    @Override
    final int getChartType() {
        // Fixed chart type for this settings class.
        return 12;
    }

    final int getOfPieType() {
        // Every getter reads the chart data property bag by key and casts the result, so a stored
        // value of another type throws.
        return (int)getChartData().getRawValue(28);
    }

    final int getGapPercent() {
        return (int)getChartData().getRawValue(11);
    }

    final int getSplitBy() {
        return (int)getChartData().getRawValue(31);
    }

    /**
     * The renderer treats NaN as an unset threshold.
     */
    final double getSplitThreshold() {
        return (double)getChartData().getRawValue(30);
    }

    final int[] getSplitIndices() {
        // Returns the stored array itself.
        return (int[])getChartData().getRawValue(27);
    }

    final int getSecondPieSize() {
        return (int)getChartData().getRawValue(29);
    }

    /**
     * Unlike the int and double getters, which unbox and so throw if the bag returns null, this
     * cast lets a null value through to the caller.
     */
    final ChartShapeProperties getSeriesLinesFormat() {
        return (ChartShapeProperties)getChartData().getRawValue(8);
    }
}
