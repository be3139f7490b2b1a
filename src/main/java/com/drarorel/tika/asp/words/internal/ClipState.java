/*
 * Immutable holder for one Shape3, which the getter returns unchanged.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The clip of a render target as a state push saved it: the clip region, which StateStack unites
 * over the remaining transform entries when an entry is popped.
 */
final class ClipState
{
	ClipState(Shape3 shape)
	{
		this.shape = shape;
	}

	/**
	 * The saved clip region.
	 */
	public final Shape3 getShape()
	{
		return this.shape;
	}

	private final Shape3 shape;
}
