/*
 * Sets a shape style found by the context's chart index in a static registry whose only entry,
 * index 1, carries an element group with an AlphaEffect.
 */
package tika.words;

final class ValueLabelLayout extends ShapeBase2
    {
        ValueLabelLayout(RenderContext3 context)
        {
            super(context);
            this.setShapeStyle(styles.findStyle(context.getChartIndex()));
        }

	private static StyleRegistry styles;

        static
        {
            (styles = new StyleRegistry()).register(Integer.valueOf(1), new StyleEntry2(null, new ChartElementGroup(0, 14, new AlphaEffect()), null));
        }
    }
