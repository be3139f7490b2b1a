/*
 * Two chart model checks. A copied chart with no groups must get a group list of its own, and a
 * data point whose marker has a symbol must count as visible after it was copied from a blank
 * point.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The plot area of a chart: its chart groups. */
class ChartPlotTest {
    @Test
    void aCopyOfAPlotWithoutGroupsKeepsTheGroupsAddedToItApart() {
        DmlChart chart = new DmlChart();
        DmlChart copy = chart.copy();
        copy.getContainer().addChartGroup(new SurfaceChartGroup());
        assertEquals(1, copy.getContainer().getChartGroups().size());
        // The original must stay at zero, so the copy cannot share its group list.
        assertEquals(0, chart.getContainer().getChartGroups().size());
    }

    @Test
    void aDataPointWhoseMarkerHasASymbolCountsAsFormatted() {
        ChartDataPoint point = new ChartDataPoint(null);
        point.setIndex(1);
        // The copy from a blank point comes before the symbol is set, so the assertion sees the
        // symbol and not the copied state.
        point.copyFrom(new ChartDataPoint(null));
        point.getMarker().setSymbol(MarkerSymbol.CIRCLE);
        assertTrue(point.isVisible());
    }
}
