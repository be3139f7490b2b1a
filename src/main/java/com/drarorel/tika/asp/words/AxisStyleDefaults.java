/*
 * Keeps one shared style registry, filled once when the class loads with entries for keys 1, 33
 * and 41. Each instance uses the build context's chart count as the key to pick its style.
 */
package com.drarorel.tika.asp.words;

    final class AxisStyleDefaults extends RenderState {
    private static StyleRegistry defaultStyles;

    static {
        (AxisStyleDefaults.defaultStyles = new StyleRegistry()).setStyle(1, new StyleEntry(new LineShape(0, 12, ChartConstants.percentFraction(75.0), 0.0), new ChartLayoutEntry(0, 14, null), null));
        AxisStyleDefaults.defaultStyles.setStyle(33, new StyleEntry(new LineShape(0, 0, ChartConstants.percentFraction(75.0), 0.0), new ChartLayoutEntry(0, 1, null), null));
        AxisStyleDefaults.defaultStyles.setStyle(41, new StyleEntry(null, new ChartLayoutEntry(0, 0, null), null));
    }

    AxisStyleDefaults(ChartBuildContext gh) {
        super(gh);
        // The chart count is used directly as the registry key, so only counts 1, 33 and 41 match
        // an entry set here.
        this.setStyleInfo(AxisStyleDefaults.defaultStyles.getStyle(gh.getChartCount()));
    }
}
