/*
 * Holds a shape anchor's position as a Measure and its size as Shape3DProperties, with plain
 * unchecked getters and setters.
 */
package com.drarorel.tika.asp.words;

final class ShapeAnchorHolder
{
	private Measure position;

	private Shape3DProperties size;

	final Measure getPosition()
	{
		return position;
	}

	final void setPosition(Measure value)
	{
		position = value;
	}

	final Shape3DProperties getSize()
	{
		return size;
	}

	final void setSize(Shape3DProperties value)
	{
		size = value;
	}
}
