/*
 * Pie chart group that reports chart type 9 and adds only the hole size, read from the chart data.
 */
package com.drarorel.tika.asp.words;

final class DoughnutChartGroup extends PieChartGroup
{

	@Override
	final int getChartType()
	{
		return 9;
	}

	/**
	 * Returns the hole size, chart-data property 23, as an int.
	 */
	final int getHoleSize()
	{
		return (int)getChartData().getRawValue(23);
	}
}
