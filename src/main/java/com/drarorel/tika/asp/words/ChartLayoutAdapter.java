/*
 * Builds the render state for a chart's data points from the chart style table. The constructor
 * looks up three parts for the context's chart count and stores them in one StyleEntry. lineDash
 * and fillDash then pick a shade for a point index from that entry's layouts.
 */
package com.drarorel.tika.asp.words;

/**
 * Render state of the data points of a chart style: the point fill of the style's row (its accent
 * variant when emphasized, as the exploded or secondary points of a pie take it), the border only
 * the rows that draw one give (StyleTable.getStyleOverride) and the row's effect.
 */
final class ChartLayoutAdapter extends RenderState {
    ChartLayoutAdapter(ChartBuildContext context, boolean emphasized) {
        super(context);
        // All three parts are looked up with the same chart style number.
        int style = context.getChartCount();
        // Only the override and the flagged style depend on emphasized. getLineSpec takes the
        // style number alone, so emphasized and plain points share the same effect part.
        setStyleInfo(new StyleEntry(StyleTable.getStyleOverride(style, emphasized),
                StyleTable.getFlaggedStyle(style, emphasized), StyleTable.getLineSpec(style)));
    }

    @Override
    final ElementContext lineDash(int index) {
        // The shades are spread over the points: line shades from the border group, fill shades
        // from the point fill.
        return pickColor(index, getStyleInfo().getGroup().getLayouts());
    }

    @Override
    final ElementContext fillDash(int index) {
        return pickColor(index, getStyleInfo().getValue().getLayouts());
    }
}
