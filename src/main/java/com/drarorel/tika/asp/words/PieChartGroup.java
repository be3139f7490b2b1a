/*
 * Pie chart group that reports its type code, marks its labels as single-series and supplies the
 * first slice angle, which depends on the type code a subclass may override.
 */
package com.drarorel.tika.asp.words;

/**
 * Base pie group. It reports type 7, and subclasses override the code.
 */
class PieChartGroup extends ChartGroupBase
{
    /// <summary>
    /// Gets the kind of the group.
    /// </summary>
    /// <value>The type of the chart.</value>
    @Override
	int getChartType()
    {
        return 7;
    }

    /// <summary>
    /// Gets a value indicating whether this instance has labels on the group
    /// itself or only on the individual series.
    /// </summary>
    @Override
	final boolean hasSingleSeriesLabels()
    {
        // This is the same for every pie group, because the method is final and subclasses cannot
        // change it.
        return true;
    }

    /// <summary>
    /// Gets the first slice angle.
    /// </summary>
    final int getFirstSliceAngle()
    {
        // Types 8 and 12 always start at angle 0. Other types unbox attribute 22, which must be
        // present.
        if (hasFixedFirstSliceAngle())
        {
            return 0;
        }

        return (Integer)getChartData().getRawValue(22);
    }

    /// <summary>
    /// Gets a value indicating whether this type has no first slice angle and so starts at 0.
    /// </summary>
    private boolean hasFixedFirstSliceAngle()
    {
        // This calls the overridable getChartType, so a subclass that returns 8, as
        // Pie3DChartGroup does, or 12 gets angle 0 without reading attribute 22.
        if (getChartType() != 8/*Pie3D*/ && getChartType() != 12)
        {
            return false;
        }
        return true;
    }
}
