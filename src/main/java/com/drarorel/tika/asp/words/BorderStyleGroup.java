/*
 * Chart render state whose style entry is built from three StyleTable lookups keyed by the
 * context's chart count, the flagged lookup passing false; line dashes are picked from the group's
 * layouts and fill dashes from the value's layouts.
 */
package com.drarorel.tika.asp.words;

final class BorderStyleGroup extends RenderState {
    BorderStyleGroup(ChartBuildContext paramChartBuildContext) {
        super(paramChartBuildContext);
        setStyleInfo(new StyleEntry(StyleTable.getPlainStyle(paramChartBuildContext.getChartCount()), StyleTable.getFlaggedStyle(paramChartBuildContext.getChartCount(), false), StyleTable.getLineSpec(paramChartBuildContext.getChartCount())));
    }

    @Override
    final ElementContext lineDash(int paramInt) {
        return pickColor(paramInt, getStyleInfo().getGroup().getLayouts());
    }

    @Override
    final ElementContext fillDash(int paramInt) {
        return pickColor(paramInt, getStyleInfo().getValue().getLayouts());
    }

    /**
     * Wraps the index into the nine-entry table, e.g. 10 % 9 = 1 gives 8; Java's % keeps the sign,
     * so a negative argument would index out of bounds.
     */
    static int getFillIndex(int paramInt) {
        paramInt %= 9;
        return fillIndexTable[paramInt];
    }

    private static int[] fillIndexTable = {3, 8, 10, 11, 9, 1, 7, 4, 2};
}
