/*
 * Chart shape whose style is looked up from a shared registry by the render context's chart index,
 * with only index 1 registered here.
 */
package tika.words;

final class DefaultChartStyle extends ShapeBase2 {
	DefaultChartStyle(RenderContext3 gh) {
		super(gh);
		setShapeStyle(styleFactory.findStyle(gh.getChartIndex()));
	}

	static {
		styleFactory = new StyleRegistry();

		DefaultChartStyle.styleFactory.register(1, new StyleEntry2(null, null, null));
	}

	private static StyleRegistry styleFactory;
}
