/*
 * Holds the box plot figures of one category as read-only values. The outlier counts mark the ends
 * of the sorted values array.
 */
package com.drarorel.tika.asp.words;

/**
 * Box-and-whisker statistics of one category of a box plot series. The values are sorted
 * ascending: the lower outliers first, then the points inside the whiskers, then the upper
 * outliers.
 */
final class BoxWhiskerStatistics {
    /**
     * The values array is kept as passed, so later changes by the caller show through getValues().
     * The name, the median and the mean are not kept; the label code does not read them.
     */
    BoxWhiskerStatistics(String name, double minimum, double lowerWhisker, double median, double upperWhisker, double maximum, double mean, int lowerOutlierCount, int upperOutlierCount, double[] values) {
        this.minimum = minimum;
        this.lowerWhisker = lowerWhisker;
        this.upperWhisker = upperWhisker;
        this.maximum = maximum;
        this.lowerOutlierCount = lowerOutlierCount;
        this.upperOutlierCount = upperOutlierCount;
        this.values = values;
    }

    final double getMinimum() {
        return minimum;
    }

    final double getLowerWhisker() {
        return lowerWhisker;
    }

    final double getUpperWhisker() {
        return upperWhisker;
    }

    final double getMaximum() {
        return maximum;
    }

    /**
     * Number of values below the lower whisker, at the start of getValues().
     */
    final int getLowerOutlierCount() {
        return lowerOutlierCount;
    }

    /**
     * Number of values above the upper whisker, at the end of getValues().
     */
    final int getUpperOutlierCount() {
        return upperOutlierCount;
    }

    /**
     * The caller's own array, not a copy. Example: with 10 values, one lower outlier and two upper
     * ones, indices 1 to 7 lie inside the whiskers.
     */
    final double[] getValues() {
        return values;
    }

    private double minimum;
    private double lowerWhisker;
    private double upperWhisker;
    private double maximum;
    private int lowerOutlierCount;
    private int upperOutlierCount;
    private double[] values;
}
