/*
 * Holds a guide's type and position. setKind writes the value that getType reads, and the position
 * stays positive infinity until setPosition is called.
 */
package com.drarorel.tika.asp.words;

final class LayoutGuide
{
	private int type;

	public final int getType()
	{
		return this.type;
	}

	public final void setKind(int value)
	{
		this.type = value;
	}


	public final float position()
	{
		return this.position;
	}

	public final void setPosition(float value)
	{
		this.position = value;
	}

	/**
	 * Positive infinity marks an unset position. GuidePair.reset restores it, and computeBounds
	 * maps an infinite origin to 0.
	 */
	private float position = Float.POSITIVE_INFINITY;
}
