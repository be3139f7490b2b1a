/*
 * Gives each instance a style chosen from one class-wide registry by the context's getChartCount()
 * value. The static block fills that registry once, before any constructor can run, under keys 1,
 * 33, 35 onward (one per entry of ChartConstants.defaultIndexes) and 41. Key 41 is set after the
 * loop, so it wins if the loop ever reaches it.
 */
package com.drarorel.tika.asp.words;

final class Bevel3D extends RenderState {
    private static StyleRegistry defaultStyles;

    Bevel3D(ChartBuildContext context) {
        super(context);
        setStyleInfo(defaultStyles.getStyle(context.getChartCount()));
    }

    static {
        defaultStyles = new StyleRegistry();
        defaultStyles.setStyle(1, new StyleEntry(null, null, null));
        defaultStyles.setStyle(33, new StyleEntry(new ChartLayoutEntry(0, 0, ChartConstants.percentFraction(20.0))));
        for (int i = 0; i < ChartConstants.defaultIndexes.length; i++) {
            defaultStyles.setStyle(35 + i, new StyleEntry(new ChartLayoutEntry(0, ChartConstants.defaultIndexes[i], ChartConstants.percentFraction(20.0))));
        }
        defaultStyles.setStyle(41, new StyleEntry(new ChartLayoutEntry(0, 0, ChartConstants.percentFraction(95.0))));
    }
}
