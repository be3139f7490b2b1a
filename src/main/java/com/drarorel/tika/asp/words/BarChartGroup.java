package com.drarorel.tika.asp.words;

class BarChartGroup  extends ChartGroupBase implements ChartAxisPair
{
	@Override
	int getChartType()
	{
		return 10;
	}

	/**
	 * Slot 0 holds the cross axis id and slot 1 the axis id. An empty slot throws
	 * NullPointerException on unboxing.
	 */
	private int getCrossAxisId()
	{
		return ((Integer) getChartData().getRawValue(0)).intValue();
	}

	private int getAxisId()
	{
		return ((Integer) getChartData().getRawValue(1)).intValue();
	}

	@Override
	public final ChartAxis getPrimaryAxis()
	{
		// The primary axis is resolved from both ids.
		return getContainer().findAxisById(getAxisId(), getCrossAxisId());
	}

	@Override
	public final ChartAxis getValueAxis()
	{
		return getContainer().getAxis(getAxisId());
	}

	/**
	 * Fixed chart data slots: 15 label skip, 11 mark skip, 12 label offset, 17 position.
	 */
	final int getTickLabelSkip()
	{
		return ((Integer) getChartData().getRawValue(15)).intValue();
	}

	final int getTickMarkSkip()
	{
		return ((Integer) getChartData().getRawValue(11)).intValue();
	}

	final int getLabelOffset()
	{
		return ((Integer) getChartData().getRawValue(12)).intValue();
	}

	final int getAxisPosition()
	{
		return ((Integer) getChartData().getRawValue(17)).intValue();
	}
}
