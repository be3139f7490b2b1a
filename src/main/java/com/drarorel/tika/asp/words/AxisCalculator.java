/*
 * Base for calculators that turn two numbers into a start, center, end and extent along one axis.
 * create picks a subclass from a pair of edge codes, and each public resolve method forwards to
 * its matching abstract hook. When the instance is reversed, every resolve method swaps its two
 * arguments before the call, so the subclass receives them in the other order. The reverse flag is
 * set once in the constructor and not changed afterwards.
 */
package com.drarorel.tika.asp.words;

abstract class AxisCalculator
{
	protected AxisCalculator(boolean reversed)
	{
		reverse = reversed;
	}

	// Picks the calculator for a pair of edge codes; unmatched pairs fall back to a plain AddAlign.
	public static AxisCalculator create(int edge1, int edge2)
	{
		switch (edge1)
		{
			case 2:
			{
				switch (edge2)
				{
					case 11:
						return new MirrorAlign(true);
					case 16:
						return new SubtractAlign(false);
					case 32:
						return new MidpointAlign(true);
					default:
						break;
				}
				break;
			}
			case 9:
			{
				switch (edge2)
				{
					case 19:
						return new DoubleDeltaAlign(true);
					case 24:
						return new MirrorAlign(false);
					case 61:
						return new HalfOffsetAlign(false);
					default:
						break;
				}
				break;
			}
			case 11:
			{
				switch (edge2)
				{
					case 2:
						return new MirrorAlign(false);
					case 16:
						return new HalfOffsetAlign(false);
					case 32:
						return new DoubleDeltaAlign(true);
					default:
						break;
				}
				break;
			}
			case 16:
			{
				switch (edge2)
				{
					case 2:
						return new SubtractAlign(true);
					case 11:
						return new HalfOffsetAlign(true);
					case 32:
						return new AddAlign(true);
					default:
						break;
				}
				break;
			}
			case 19:
			{
				switch (edge2)
				{
					case 9:
						return new DoubleDeltaAlign(false);
					case 24:
						return new MidpointAlign(false);
					case 61:
						return new AddAlign(false);
					default:
						break;
				}
				break;
			}
			case 24:
			{
				switch (edge2)
				{
					case 9:
						return new MirrorAlign(true);
					case 19:
						return new MidpointAlign(true);
					case 61:
						return new SubtractAlign(false);
					default:
						break;
				}
				break;
			}
			case 32:
			{
				switch (edge2)
				{
					case 2:
						return new MidpointAlign(false);
					case 11:
						return new DoubleDeltaAlign(false);
					case 16:
						return new AddAlign(false);
					default:
						break;
				}
				break;
			}
			case 61:
			{
				switch (edge2)
				{
					case 9:
						return new HalfOffsetAlign(true);
					case 19:
						return new AddAlign(true);
					case 24:
						return new SubtractAlign(true);
					default:
						break;
				}
				break;
			}
			default:
				break;
		}
		return new AddAlign(false);
	}

	public final float resolveStart(float start, float extent)
	{
		// Example: AddAlign(true).resolveStart(10, 4) calls offsetStart(4, 10) and returns 4,
		// while the unreversed form returns 10.
		return (this.reverse) ? this.offsetStart(extent, start) : this.offsetStart(start, extent);
	}

	protected abstract float offsetStart(float start, float extent);

	public final float resolveCenter(float start, float extent)
	{
		return (this.reverse) ? this.offsetCenter(extent, start) : this.offsetCenter(start, extent);
	}

	protected abstract float offsetCenter(float start, float extent);

	public final float resolveEnd(float start, float extent)
	{
		return (this.reverse) ? this.offsetEnd(extent, start) : this.offsetEnd(start, extent);
	}

	protected abstract float offsetEnd(float start, float extent);

	public final float resolveExtent(float start, float extent)
	{
		return (this.reverse) ? this.extent(extent, start) : this.extent(start, extent);
	}

	protected abstract float extent(float start, float extent);

	private boolean reverse;
}
