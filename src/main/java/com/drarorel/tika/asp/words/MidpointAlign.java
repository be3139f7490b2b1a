package com.drarorel.tika.asp.words;

/**
 * Both arguments are edge coordinates, so 2 and 10 give length 8 and center 6.
 */
final class MidpointAlign extends AxisCalculator
{
	public MidpointAlign(boolean reversed)
	{
		super(reversed);
	}

	@Override
	protected final float offsetStart(float start, float extent)
	{
		return start;
	}

	@Override
	protected final float offsetCenter(float start, float extent)
	{
		return (start + extent) / 2;
	}

	@Override
	protected final float offsetEnd(float start, float extent)
	{
		return extent;
	}

	@Override
	protected final float extent(float start, float extent)
	{
		return extent - start;
	}
}
