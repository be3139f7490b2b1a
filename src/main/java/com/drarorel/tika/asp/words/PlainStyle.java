package com.drarorel.tika.asp.words;

/**
 * Render state whose only registered style entry is empty.
 */
final class PlainStyle extends RenderState
{
	PlainStyle(ChartBuildContext context)
	{
		super(context);
		// The registry is shared by all instances and built once. The entry is picked by chart
		// count.
		setStyleInfo(style.getStyle(context.getChartCount()));
	}

	private static StyleRegistry style;

	static
	{
		style = new StyleRegistry();
		style.setStyle(1, new StyleEntry(null, null, null));
	}
}
