package com.drarorel.tika.asp.words;

/**
 * A render state that takes its style from a shared registry.
 */
final class HatchFill extends RenderState {
	private static StyleRegistry sharedFactory;

	/**
	 * Initializes a new instance of the {@link HatchFill} class.
	 * <p>
	 * Creates a fill instance with the specified context.</p>
	 *
	 * @param context The initializing context.
	 */
	HatchFill(ChartBuildContext context) {
		super(context);

		// The style is picked by the context's chart count.
		this.setStyleInfo(sharedFactory.getStyle(context.getChartCount()));
	}

	static {
		// Runs once, before any instance is created. Style 1 is the only one registered.
		sharedFactory = new StyleRegistry();
		sharedFactory.setStyle(1,
				new StyleEntry(null, null, null)
		);
	}
}
