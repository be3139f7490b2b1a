package com.drarorel.tika.asp.words;

/**
 * Render state whose style 1 carries a layout entry with an alpha effect.
 */
final class BorderedStyle extends RenderState
{
 	BorderedStyle(ChartBuildContext context)
 	{
 		super(context);
 		// The registry is built once at class load and shared by all instances. The entry is
 		// picked by chart count.
 		setStyleInfo(style.getStyle(context.getChartCount()));
 	}
 	private static StyleRegistry style; 

	static {
		style = new StyleRegistry();
        style.setStyle(1, new StyleEntry(null, new ChartLayoutEntry(0, 14, new AlphaEffect()), null));
		
	}
}
