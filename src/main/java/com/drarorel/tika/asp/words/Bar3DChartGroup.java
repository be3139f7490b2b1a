/*
 * Bar chart group with type code 11 that adds a secondary axis. The axis is resolved by passing
 * the id in raw chart data slot 2 to the container's axis lookup.
 */
package com.drarorel.tika.asp.words;

final class Bar3DChartGroup extends BarChartGroup implements ChartAxisGroup
{
	@Override
	final int getChartType()
	{
		return 11;
	}

	private int getSecondaryAxisId()

	{
		// Slot 2 may be empty; -1 is then passed to the lookup as the id.
		Object value = getChartData().getRawValue(2);

		if (value != null)
			return ((Integer) value).intValue();

		return -1;
	}


	@Override
	public final ChartAxis getSecondaryAxis()
	{
		return getContainer().getAxis(getSecondaryAxisId());
	}

}
