/*
 * Checks the extra point that LinearAxisScale.withExtraPoint adds for a reversed axis whose cross
 * axis has crossBetween set to 0.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Tick values of a chart axis. */
class HintingPolicyTest {
    @Test
    void aReversedAxisBetweenCategoriesAddsItsExtraDatePointBelowTheFirst() throws Exception {
        ChartAxis axis = new ChartAxis(0, new BarChartGroup());
        axis.setCrossAxis(new ChartAxis(1, new BarChartGroup()));
        axis.getCrossAxis().setCrossBetween(0);
        axis.setReverseOrder(true);
        axis.setBaseTimeUnit(0);
        ChartValuePoint[] pts = { new NumberFormatValue(0, 10, "d-mmm"), new NumberFormatValue(1, 12, "d-mmm") };
        // With the two points at 10 and 12, the step is 2. The expected 8 is 10 − 2, and it must
        // be at index 0, ahead of the original points.
        assertEquals(8f, new LinearAxisScale(axis).withExtraPoint(pts)[0].getFloatValue());
    }
}
