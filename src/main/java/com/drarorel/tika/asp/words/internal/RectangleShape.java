/*
 * Holds one RectF and, when visited, reports itself to the handler through onCircle.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A region made of one rectangle.
 */
public final class RectangleShape extends Shape3
{
	public RectangleShape(RectF rect)
	{
		this.rect = rect;
	}

	@Override
	public final void accept(ActionHandler handler) throws Exception
	{
		handler.onCircle(this);
	}

	public final RectF getRect()
	{
		return this.rect;
	}

	private final RectF rect;
}
