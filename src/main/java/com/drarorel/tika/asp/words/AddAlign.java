/*
 * Computes positions along one axis from a start and a length: the start stays, the center adds
 * half the length and the end adds all of it. Example: (10, 4) gives 10, 12, 14, extent 4.
 */
package com.drarorel.tika.asp.words;

final class AddAlign extends AxisCalculator
{
	public AddAlign(boolean reversed)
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
		return start + (extent / 2);
	}

	@Override
	protected final float offsetEnd(float start, float extent)
	{
		return start + extent;
	}

	@Override
	protected final float extent(float start, float extent)
	{
		return extent;
	}
}
