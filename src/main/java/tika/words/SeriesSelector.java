package tika.words;

/**
 * A ShapeBase2 that looks up its style by chart index in one of two static registries, using the
 * alternate one when isFlipped is true.
 */
final class SeriesSelector extends ShapeBase2
{
	private static StyleRegistry defaultSeries = new StyleRegistry();
	private static StyleRegistry alternateSeries = new StyleRegistry();

	SeriesSelector(RenderContext3 ctx)
	{
		super(ctx);
		setShapeStyle(isFlipped() ? alternateSeries.findStyle(ctx.getChartIndex()) : defaultSeries.findStyle(ctx.getChartIndex()));
	}
	/**
	 * Runs once at class load, after both registries exist and before any constructor. Index 41
	 * gets 90 percent padding and the others get 50; the alternate registry adds index 33 and uses
	 * key 0 for it and for 41.
	 */
	static
	{
		defaultSeries.register(1, new StyleEntry2(new LineSeries(0, 12, StyleConstants.percentPadding(50.0))));
		defaultSeries.register(41, new StyleEntry2(new LineSeries(0, 12, StyleConstants.percentPadding(90.0))));
		
		alternateSeries.register(1, new StyleEntry2(new LineSeries(0, 12, StyleConstants.percentPadding(50.0))));
		alternateSeries.register(33, new StyleEntry2(new LineSeries(0, 0, StyleConstants.percentPadding(50.0))));
		alternateSeries.register(41, new StyleEntry2(new LineSeries(0, 0, StyleConstants.percentPadding(90.0))));
	}
}
