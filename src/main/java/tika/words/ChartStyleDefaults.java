/*
 * Gives each chart shape a style looked up by the context's chart index in a registry that is
 * filled once at class load.
 */
package tika.words;

final class ChartStyleDefaults extends ShapeBase2 {

    ChartStyleDefaults(RenderContext3 context) {
        super(context);
        // The lookup runs after super(context), so the style depends on the chart index the
        // context reports at construction.
        setShapeStyle(styleTable.findStyle(context.getChartIndex()));
    }

    private static StyleRegistry styleTable;

    static {
        styleTable = new StyleRegistry();

        styleTable.register(1, new StyleEntry2(null, null, null));
        styleTable.register(33, new StyleEntry2(new ChartElementGroup(0, 0, StyleConstants.percentPadding(20.0))));

        // Keys run from 35 upward, one per fullSpan entry; key 41 is registered after this loop.
        for (var i = 0; i < StyleConstants.fullSpan.length; ++i) {
            styleTable.register(i + 35, new StyleEntry2(new ChartElementGroup(0, StyleConstants.fullSpan[i], StyleConstants.percentPadding(20.0))));
        }

        styleTable.register(41, new StyleEntry2(new ChartElementGroup(0, 0, StyleConstants.percentPadding(95.0))));
    }

}
