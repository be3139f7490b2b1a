/*
 * Reads a bar chart group's settings from fixed raw slots of its chart data, unboxing each as an
 * Integer. The value axis is resolved by its id alone and the primary axis from both ids, each
 * through the container.
 */
package com.drarorel.tika.asp.words;

class BarChartGroup  extends ChartGroupBase implements ChartAxisPair
{
	@Override
	int getChartType()
	{
		return 10;
	}

	/**
	 * Slot 0 holds the primary axis id and slot 1 the value axis id. An empty slot throws
	 * NullPointerException on unboxing.
	 */
	private int getPrimaryAxisId()
	{
		return ((Integer) getChartData().getRawValue(0)).intValue();
	}

	private int getValueAxisId()
	{
		return ((Integer) getChartData().getRawValue(1)).intValue();
	}

	@Override
	public final ChartAxis getPrimaryAxis()
	{
		// The primary axis is resolved from both ids.
		return getContainer().findAxisById(getValueAxisId(), getPrimaryAxisId());
	}

	@Override
	public final ChartAxis getValueAxis()
	{
		return getContainer().getAxis(getValueAxisId());
	}

	/**
	 * Fixed chart data slots: 15 bar direction, 11 gap width, 12 grouping, 17 overlap.
	 */
	final int getBarDirection()
	{
		// Each of these getters throws NullPointerException when its slot is empty and
		// ClassCastException when the slot holds something other than an Integer.
		return ((Integer) getChartData().getRawValue(15)).intValue();
	}

	final int getGapWidth()
	{
		return ((Integer) getChartData().getRawValue(11)).intValue();
	}

	final int getGrouping()
	{
		return ((Integer) getChartData().getRawValue(12)).intValue();
	}

	final int getOverlap()
	{
		return ((Integer) getChartData().getRawValue(17)).intValue();
	}
}
