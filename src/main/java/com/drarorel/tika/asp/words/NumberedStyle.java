/*
 * Registers, once for all instances, layout entries under style ids 1, 33, 35 onwards and 41, each
 * with a percentage fraction of 20 except id 41 at 95. Each instance picks the entry for its
 * context's chart count.
 */
package com.drarorel.tika.asp.words;

/**
 * Render state with style entries for ids 1, 33, 35 onwards and 41,
 * each built from a percentage fraction.
 */
final class NumberedStyle extends RenderState 
{
 	NumberedStyle(ChartBuildContext context)
 	{
 		super(context);
 		setStyleInfo(style.getStyle(context.getChartCount()));
 	}
 
 	private static StyleRegistry style;

	  static
	  {
	    style = new StyleRegistry();
	    style.setStyle(1, new StyleEntry(
	      new ChartLayoutEntry(0, 14, ChartConstants.percentFraction(20.0))));
	    style.setStyle(33, new StyleEntry(
	      new ChartLayoutEntry(0, 0, ChartConstants.percentFraction(20.0))));
	    // Id 35 + i holds the i-th default index, so ids run from 35 up to 34 plus the table
	    // length; id 41 is set after the loop and so replaces any entry the loop wrote there.
	    for (int i = 0; i < ChartConstants.defaultIndexes.length; i++)
	    {
	      int num = ChartConstants.defaultIndexes[i];
	      style.setStyle(i + 35, new StyleEntry(
	        new ChartLayoutEntry(0, num, ChartConstants.percentFraction(20.0))));
	    }
	    style.setStyle(41, new StyleEntry(
	      new ChartLayoutEntry(0, 0, ChartConstants.percentFraction(95.0))));
	  }
}
