/*
 * Checks that AxisLabelLayout.computeFit returns 1 for an unrotated axis whose label width is 50
 * and whose other two arguments are 100 and 20.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Placing the tick labels of a chart axis. */
class AxisLabelLayoutTest {
    @Test
    void unrotatedLabelsNarrowerThanTheirSpacingAreAllShown() throws Exception {
        ChartAxis axis = new ChartAxis(1, new BarChartGroup());
        axis.getTextProperties().getActiveFormat().setPreferredWidth(Angle.fromDegrees(0));
        // floatToIntBits gives the int bit pattern of 50f, which is widened to a long whose high
        // 32 bits are zero.
        long labelDims = Float.floatToIntBits(50f);
        assertEquals(1, new AxisLabelLayout(null, false, axis, null, null).computeFit(100f, 20f, labelDims));
    }
}
