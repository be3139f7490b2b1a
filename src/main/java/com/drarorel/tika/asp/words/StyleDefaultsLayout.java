/*
 * Renders with the style registered for the build context's chart count.
 */
package com.drarorel.tika.asp.words;

final class StyleDefaultsLayout extends RenderState {

    StyleDefaultsLayout(ChartBuildContext buildContext) {
        super(buildContext);
        // The registry holds only key 1, whose entry has all three parts null.
        setStyleInfo(styleFactory.getStyle(buildContext.getChartCount()));
    }

    private static StyleRegistry styleFactory;

    static {
        styleFactory = new StyleRegistry();
        styleFactory.setStyle(1, new StyleEntry(null, null, null));
    }
}
