package tika.words;

/**
 * Defines a set of styles that the chart renderer can use for a specific data
 * point, such as a bar or a pie segment.
 * 
 */

final class ChartPointFormat extends ShapeBase2 {
	/**
	 * Constructor that sets to the default format for the given type of chart.
	 * 
	 * @param context  the rendering context
	 * @param isDouble flag passed on to the paragraph style factory
	 */

	ChartPointFormat(RenderContext3 context, boolean isDouble) {
		super(context);
		// All three style parts come from the chart index; isDouble affects only the paragraph
		// style.
		setShapeStyle(new StyleEntry2(StyleFactory3.createFormatFor(
				context.getChartIndex(), isFlipped()),
				StyleFactory3.createParaStyle(context.getChartIndex(),
						isDouble), StyleFactory3.getBorderStyle(context
						.getChartIndex())));
	}

	@Override
	final ContextNode fillColor(int value) {
		// Colours come from the formats of the paragraph style set in the constructor.
		return pickColor(value, getShapeStyle().getParaFormat().getFormats());
	}
}
