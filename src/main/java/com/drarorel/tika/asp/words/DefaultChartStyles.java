/*
 * Sets a chart's style by looking up the chart count of its build context in a registry that the
 * static block fills once. Every entry sets a layout entry, but each chooses differently whether
 * it also has a line shape and a style variant. The static initializer finishes before any
 * constructor runs, so the lookup always sees the full table.
 */
package com.drarorel.tika.asp.words;

final class DefaultChartStyles extends RenderState
{
	DefaultChartStyles(ChartBuildContext series)
	{
		super(series);

		// The key comes from series.getChartCount(), so only counts that match a key filled below
		// get one of these entries.
		setStyleInfo(styleTable.getStyle(series.getChartCount()));
	}

	private static StyleRegistry styleTable;

	/**
	 * Keys are filled in groups of three: 1-3, 9-11, 17-19, 25-27, 33-35 and 41-43. In each group,
	 * the first two keys use percentFraction(85) and percentFraction(95) with 0 slots, and the
	 * third uses defaultIndexes with percentRatio(25). Key 42 is the exception and has a null
	 * context. Groups 1-3 and 33-35 have a line shape and no variant. Group 9-11 has a line shape
	 * and variant 0. Groups 17-19, 25-27 and 41-43 have no line shape, layout mode 2, and variant
	 * 1 or 2.
	 */
	static
	{
		styleTable = new StyleRegistry();
		styleTable.setStyle(1, new StyleEntry(new LineShape(0, 12, null),
			new ChartLayoutEntry(0, 0, ChartConstants.percentFraction(85)),
			null));
		styleTable.setStyle(2, new StyleEntry(new LineShape(0, 12, null),
			new ChartLayoutEntry(0, 0, ChartConstants.percentFraction(95)),
			null));
		styleTable.setStyle(3, new StyleEntry(new LineShape(0, 12, null),
			new ChartLayoutEntry(0, ChartConstants.defaultIndexes, ChartConstants.percentRatio(25)),
			null));
		styleTable.setStyle(9, new StyleEntry(new LineShape(0, 12, null),
			new ChartLayoutEntry(0, 0, ChartConstants.percentFraction(85)),
			new StyleVariant(0, 0, null)));
		styleTable.setStyle(10, new StyleEntry(new LineShape(0, 12, null),
			new ChartLayoutEntry(0, 0, ChartConstants.percentFraction(95)),
			new StyleVariant(0, 0, null)));
		styleTable.setStyle(11, new StyleEntry(new LineShape(0, 12, null),
			new ChartLayoutEntry(0, ChartConstants.defaultIndexes, ChartConstants.percentRatio(25)),
			new StyleVariant(0, 0,null)));
		styleTable.setStyle(17, new StyleEntry(null,
			new ChartLayoutEntry(2, 0, ChartConstants.percentFraction(85)),
			new StyleVariant(1, 0, null)));
		styleTable.setStyle(18, new StyleEntry(null,
			new ChartLayoutEntry(2, 0, ChartConstants.percentFraction(95)),
			new StyleVariant(1, 0, null)));
		styleTable.setStyle(19, new StyleEntry(null,
			new ChartLayoutEntry(2, ChartConstants.defaultIndexes, ChartConstants.percentRatio(25)),
			new StyleVariant(1, 0, null)));
		styleTable.setStyle(25, new StyleEntry(null,
			new ChartLayoutEntry(2, 0, ChartConstants.percentFraction(85)),
			new StyleVariant(2, 0, null)));
		styleTable.setStyle(26, new StyleEntry(null,
			new ChartLayoutEntry(2, 0, ChartConstants.percentFraction(95)),
			new StyleVariant(2, 0, null)));
		styleTable.setStyle(27, new StyleEntry(null,
			new ChartLayoutEntry(2, ChartConstants.defaultIndexes, ChartConstants.percentRatio(25)),
			new StyleVariant(2, 0, null)));
		styleTable.setStyle(33, new StyleEntry(new LineShape(0, 0, null),
			new ChartLayoutEntry(0, 0, ChartConstants.percentFraction(85)),
			null));
		styleTable.setStyle(34, new StyleEntry(new LineShape(0, 0, null),
			new ChartLayoutEntry(0, 0, ChartConstants.percentFraction(95)),
			null));
		// Key 35 is the only line shape given an index array and a tint, and it reuses
		// defaultIndexes rather than a single slot.
		styleTable.setStyle(35, new StyleEntry(new LineShape(0, ChartConstants.defaultIndexes, ChartConstants.percentFraction(25)),
			new ChartLayoutEntry(0, ChartConstants.defaultIndexes, ChartConstants.percentRatio(25)),
			null));
		styleTable.setStyle(41, new StyleEntry(null,
			new ChartLayoutEntry(2, 0, ChartConstants.percentFraction(85)),
			new StyleVariant(2, 0, null)));
		styleTable.setStyle(42, new StyleEntry(null,
			new ChartLayoutEntry(2, 0, null),
			new StyleVariant(2, 0, null)));
		styleTable.setStyle(43, new StyleEntry(null,
			new ChartLayoutEntry(2, ChartConstants.defaultIndexes, ChartConstants.percentRatio(25)),
			new StyleVariant(2, 0, null)));
	}
}
