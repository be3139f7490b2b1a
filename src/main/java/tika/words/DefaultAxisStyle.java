/*
 * Render state that takes its shape style from a static registry keyed by the context's chart
 * index.
 */
package tika.words;

final class DefaultAxisStyle extends RenderState
{
	private static StyleRegistry defaults;

	/**
	 * The registry is filled once when the class loads and is shared by every instance, with
	 * entries under keys 1, 33 and 41.
	 */
	static
	{
		defaults = new StyleRegistry();
		
		LineSeries horizontalLine = new LineSeries(0, 12, StyleConstants.percentPadding(75.0), 0.0);
		defaults.register(1, new StyleEntry2(horizontalLine, new ChartElementGroup(0, 14, null), null));
		defaults.register(33, new StyleEntry2(new LineSeries(0, 0, StyleConstants.percentPadding(75.0), 0.0), new ChartElementGroup(0, 1, null), null));
		defaults.register(41, new StyleEntry2(null, new ChartElementGroup(0, 0, null), null));
	}

	DefaultAxisStyle(RenderContext context)
	{
		super(context);
		setShapeStyle(defaults.findStyle(context.getChartIndex()));
	}
}
