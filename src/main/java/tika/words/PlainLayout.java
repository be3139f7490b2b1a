/*
 * Sets a shape style found in a static registry by the context's chart index; only index 1 is
 * registered, with an all-null entry.
 */
package tika.words;

final class PlainLayout extends ShapeBase2
    {
        PlainLayout(RenderContext3 context)
        {
            super(context);
            this.setShapeStyle(styles.findStyle(context.getChartIndex()));
        }

	private static StyleRegistry styles;

        static
        {
            (styles = new StyleRegistry()).register(Integer.valueOf(1), new StyleEntry2(null, null, null));
        }
    }
