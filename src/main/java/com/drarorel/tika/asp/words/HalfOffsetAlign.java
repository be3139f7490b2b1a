/*
 * Treats the first input as the center and the second as the length, placing start and end half
 * the length to either side. Example: (10, 4) gives 8, 10, 12, extent 4.
 */
package com.drarorel.tika.asp.words;

final class HalfOffsetAlign extends AxisCalculator
{
	public HalfOffsetAlign(boolean reversed)
	{
		super(reversed);
	}

	@Override
	protected final float offsetStart(float start, float extent)
	{
		return start - extent / 2;
	}

	@Override
	protected final float offsetCenter(float start, float extent)
	{
		return start;
	}

	@Override
	protected final float offsetEnd(float start, float extent)
	{
		return start + extent / 2;
	}

	@Override
	protected final float extent(float start, float extent)
	{
		return extent;
	}
}
