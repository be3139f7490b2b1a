/*
 * Sets a shape style found by the context's chart index in a static registry that maps fixed
 * indices to element groups with percentage padding: 20 percent for indices 1, 33 and the fullSpan
 * range, 95 percent for 41.
 */
package tika.words;

final class TickLayout extends ShapeBase2
    {
        TickLayout(RenderContext3 context)
        {
            super(context);
            this.setShapeStyle(styles.findStyle(context.getChartIndex()));
        }

	private static StyleRegistry styles;

        static
        {
            styles = new StyleRegistry();
            styles.register(Integer.valueOf(1), new StyleEntry2(new ChartElementGroup(0, 14, StyleConstants.percentPadding(20.0))));
            styles.register(Integer.valueOf(33), new StyleEntry2(new ChartElementGroup(0, 0, StyleConstants.percentPadding(20.0))));

            // One entry per fullSpan value, starting at index 35; e.g. fullSpan[0] is registered
            // under 35, fullSpan[2] under 37.
            for(int i = 0; i < StyleConstants.fullSpan.length; ++i)
            {
                styles.register(Integer.valueOf(i + 35), new StyleEntry2(new ChartElementGroup(0, StyleConstants.fullSpan[i], StyleConstants.percentPadding(20.0))));
            }

            styles.register(Integer.valueOf(41), new StyleEntry2(new ChartElementGroup(0, 0, StyleConstants.percentPadding(95.0))));
        }
    }
