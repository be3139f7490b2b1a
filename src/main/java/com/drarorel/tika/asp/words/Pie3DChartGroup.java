/*
 * PieChartGroup subclass that changes nothing but the chart type code it reports.
 */
package com.drarorel.tika.asp.words;

/**
 * Reports type 8, which fixes the first slice angle at 0.
 */
final class Pie3DChartGroup extends PieChartGroup
{
    /// <summary>
    /// Gets the kind of the group.
    /// </summary>
    @Override
	final int getChartType()
    {
        return 8;
    }
}
