/*
 * Render state that takes its style entry from one of two static registries keyed by the context's
 * chart count: fmtTableB when isLineHidden() is true, otherwise fmtTableA.
 */
package com.drarorel.tika.asp.words;

final class ChartSizeStyle extends RenderState {
    ChartSizeStyle(ChartBuildContext paramChartBuildContext) {
        super(paramChartBuildContext);
        setStyleInfo(isLineHidden() ? fmtTableB.getStyle(paramChartBuildContext.getChartCount()) : fmtTableA.getStyle(paramChartBuildContext.getChartCount()));
    }

    private static StyleRegistry fmtTableA = new StyleRegistry();
    private static StyleRegistry fmtTableB = new StyleRegistry();

    static {
        fmtTableA.setStyle(1, new StyleEntry(new LineShape(0, 12, ChartConstants.percentFraction(50.0D))));
        fmtTableA.setStyle(41, new StyleEntry(new LineShape(0, 12, ChartConstants.percentFraction(90.0D))));

        fmtTableB.setStyle(1, new StyleEntry(new LineShape(0, 12, ChartConstants.percentFraction(50.0D))));
        fmtTableB.setStyle(33, new StyleEntry(new LineShape(0, 0, ChartConstants.percentFraction(50.0D))));
        fmtTableB.setStyle(41, new StyleEntry(new LineShape(0, 0, ChartConstants.percentFraction(90.0D))));
    }
}
