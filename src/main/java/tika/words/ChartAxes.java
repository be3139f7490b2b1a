package tika.words;

/**
 * Axis accessors of a chart layout.
 */
interface ChartAxes {
    /**
     * Two separate axis accessors: the primary axis and the category axis.
     */
    ChartAxis getPrimaryAxis();
    ChartAxis getCategoryAxis();
}
