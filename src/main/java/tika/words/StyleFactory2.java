/*
 * Shape base whose style is picked at construction from one of two static registries keyed by
 * chart index, with isFlipped choosing the alternate registry. The registries are filled once at
 * class load and shared by all instances.
 */
package tika.words;

final class StyleFactory2 extends ShapeBase2 {
	StyleFactory2(RenderContext3 context) {
		super(context);
		this.setShapeStyle(this.isFlipped() ? alternateStyles.findStyle(context.getChartIndex()) : standardStyles.findStyle(context.getChartIndex()));
	}

	private static StyleRegistry standardStyles = new StyleRegistry();
	private static StyleRegistry alternateStyles = new StyleRegistry();

	static {
		standardStyles.register(1, new StyleEntry2(new LineSeries(0, 12, null)));
		standardStyles.register(33, new StyleEntry2(new LineSeries(0, 0, null)));
		// Key 35 is the only entry that differs between the registries: the standard one uses 25
		// percent spacing, the alternate one null.
		standardStyles.register(35, new StyleEntry2(
				new LineSeries(0, 0, StyleConstants.percentSpacing(25.0D))));
		standardStyles.register(41, new StyleEntry2(new LineSeries(0, 1, null)));
		alternateStyles.register(1, new StyleEntry2(new LineSeries(0, 12, null)));
		alternateStyles.register(33, new StyleEntry2(new LineSeries(0, 0, null)));
		alternateStyles.register(35, new StyleEntry2(new LineSeries(0, 0, null)));
		alternateStyles.register(41, new StyleEntry2(new LineSeries(0, 1, null)));
	}
}
