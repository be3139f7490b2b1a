package tika.words;

/**
 * Adds a secondary axis to {@link ChartAxes}.
 */
interface ChartAxesExtended extends ChartAxes {
    /**
     * Extends ChartAxes, so implementers supply primary, category and secondary axes.
     */
    ChartAxis getSecondaryAxis();
}
