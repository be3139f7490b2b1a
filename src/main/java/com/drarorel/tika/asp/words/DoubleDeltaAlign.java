/*
 * Treats its inputs as start and center: the end lies twice their gap past the start, and the
 * extent is twice that gap. Example: (10, 14) gives 10, 14, 18, extent 8.
 */
package com.drarorel.tika.asp.words;

final class DoubleDeltaAlign extends AxisCalculator
{
	public DoubleDeltaAlign(boolean reversed)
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
		return extent;
	}

	@Override
	protected final float offsetEnd(float start, float extent)
	{
		return start + (2 * (extent - start));
	}

	@Override
	protected final float extent(float start, float extent)
	{
		return 2 * (extent - start);
	}
}
