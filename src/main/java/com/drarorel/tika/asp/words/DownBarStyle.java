/*
 * Render state for chart down bars; its style info comes from a class-wide registry keyed by the
 * context's chart count.
 */
package com.drarorel.tika.asp.words;

final class DownBarStyle extends RenderState
{
	DownBarStyle(ChartBuildContext context)
	{
		super(context);
		// The style is chosen by chart count, and the registry only holds key 1.
		this.setStyleInfo(defaults.getStyle(context.getChartCount()));
	}

	/**
	 * Shared by every instance and filled once, when the class loads.
	 */
	private static StyleRegistry defaults;
    static
	{
        defaults = new StyleRegistry();

        defaults.setStyle(1, new StyleEntry(null, null, null));
	}
}
