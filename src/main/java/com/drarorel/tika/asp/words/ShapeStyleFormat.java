/*
 * Render state whose style entry holds only the StyleTable spec for the context's chart count, the
 * other two parts null; only line dashes are overridden here, picked from the group's layouts.
 */
package com.drarorel.tika.asp.words;

final class ShapeStyleFormat extends RenderState {
    ShapeStyleFormat(ChartBuildContext paramChartBuildContext) {
        super(paramChartBuildContext);
        setStyleInfo(new StyleEntry(StyleTable.getStyleSpec(paramChartBuildContext.getChartCount()), null, null));
    }

    @Override
    final ElementContext lineDash(int paramInt) {
        return pickColor(paramInt, getStyleInfo().getGroup().getLayouts());
    }
}
