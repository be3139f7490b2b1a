package tika.words;

/**
 * 
 * Define default styles to use when a chart does not have any.
 * 
 */

final class ChartDefaultFormats extends ShapeBase2 {
	/**
	 * One static table shared by all instances and filled once when the class loads; keys are
	 * chart indexes.
	 */
	private static StyleRegistry defaultTable = new StyleRegistry();
	static {
		defaultTable
				.register(
						1,
						new StyleEntry2(new LineSeries(0, 12,
								StyleConstants.percentPadding(75.0))));

		defaultTable.register(
				33,
				new StyleEntry2(new LineSeries(0, 0, StyleConstants
						.percentPadding(75.0)), new ChartElementGroup(0, 0,
						StyleConstants.percentPadding(20.0)), null));

		// Keys run from 35 up to 34 plus the fullSpan length, e.g. three spans give 35, 36 and 37.
		for (int i = 0; i < StyleConstants.fullSpan.length; i++) {
			defaultTable
					.register(
							i + 35,
							new StyleEntry2(new LineSeries(0, 0, StyleConstants
									.percentPadding(75.0)),
									new ChartElementGroup(0,
											StyleConstants.fullSpan[i],
											StyleConstants.percentPadding(20.0)),
									null));
		}

		defaultTable.register(
				41,
				new StyleEntry2(new ChartElementGroup(0, 0, StyleConstants
						.percentPadding(95.0))));
	}

	/**
	 * Construct the default format using the default chart format table.
	 * 
	 * @param context the render context
	 */

	ChartDefaultFormats(RenderContext3 context) {
		super(context);

		// The style is chosen only by chart index.
		setShapeStyle(defaultTable.findStyle(context.getChartIndex()));
	}
}
