package com.drarorel.tika.asp.words;

/**
 * Picks one of two static style tables depending on whether the line is hidden; both are keyed by
 * the context's chart count.
 */
final class NumberFormatStyleA extends RenderState {
    NumberFormatStyleA(ChartBuildContext ctx) {
        super(ctx);
        setStyleInfo(isLineHidden() ? fmtTableB.getStyle(ctx.getChartCount()) : fmtTableA.getStyle(ctx.getChartCount()));
    }

    private static StyleRegistry fmtTableA = new StyleRegistry();
    private static StyleRegistry fmtTableB = new StyleRegistry();

    static {
        fmtTableA.setStyle(1, new StyleEntry(new LineShape(0, 12, null)));
        fmtTableA.setStyle(33, new StyleEntry(new LineShape(0, 0, null)));
        // Key 35 is the only entry where the two tables differ: table A passes percentRatio(25.0)
        // as the third argument, table B passes null.
        fmtTableA.setStyle(35, new StyleEntry(new LineShape(0, 0, ChartConstants.percentRatio(25.0D))));
        fmtTableA.setStyle(41, new StyleEntry(new LineShape(0, 1, null)));

        fmtTableB.setStyle(1, new StyleEntry(new LineShape(0, 12, null)));
        fmtTableB.setStyle(33, new StyleEntry(new LineShape(0, 0, null)));
        fmtTableB.setStyle(35, new StyleEntry(new LineShape(0, 0, null)));
        fmtTableB.setStyle(41, new StyleEntry(new LineShape(0, 1, null)));
    }
}
