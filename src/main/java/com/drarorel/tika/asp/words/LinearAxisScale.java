/*
 * A plain scale that keeps the sorted points and adds one extra end point when the axis's
 * crossing-between flag is set.
 */
package com.drarorel.tika.asp.words;

    final class LinearAxisScale extends HintingPolicy {
        LinearAxisScale(ChartAxis axis) {
    	super(axis);
    }

    @Override
    protected final ChartValuePoint[] layoutPoints(ChartValuePoint[] points) throws Exception {
        return withExtraPoint(points);
    }
}
