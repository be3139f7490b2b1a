package com.drarorel.tika.asp.words;

/**
 * The first argument is the center and the second the end, so 5 and 8 give start 2 and length 6.
 */
final class MirrorAlign extends AxisCalculator
{
	public MirrorAlign(boolean reversed)
	{
		super(reversed);
	}

	@Override
	protected final float offsetStart(float start, float extent)
	{
		return extent - (2 * (extent - start));
	}

	@Override
	protected final float offsetCenter(float start, float extent)
	{
		return start;
	}

	@Override
	protected final float offsetEnd(float start, float extent)
	{
		return extent;
	}

	@Override
	protected final float extent(float start, float extent)
	{
		return 2 * (extent - start);
	}
}
