/*
 * Gives the chart area its default fill and border by taking a StyleEntry from a registry that is
 * shared by the class and filled once.
 */
package com.drarorel.tika.asp.words;

/**
 * Render state of the chart area (the cache's fill style set): the background colour (bg1) as its
 * fill and the text colour (tx1) at an 85% tint as its border, the chart area of the default
 * chart style. The entry is picked by the context's chart count; style 1 is the only one
 * registered.
 */
final class ChartLayoutDefaults extends RenderState {
    ChartLayoutDefaults(ChartBuildContext context) {
        super(context);
        // The registry lookup is keyed by the chart count, the same number that ChartLayoutAdapter
        // passes to StyleTable.
        setStyleInfo(styleTable.getStyle(context.getChartCount()));
    }

    private static StyleRegistry styleTable;

    static {
        // Theme colour index 14 is bg1, 12 is tx1 (ThemeColors.mapColorIndex).
        styleTable = new StyleRegistry();
        styleTable.setStyle(1, new StyleEntry(new LineShape(0, 12, ChartConstants.percentFraction(85)),
                new ChartLayoutEntry(0, 14, null), null));
    }
}
