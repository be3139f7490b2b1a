/*
 * Carries the four values a path fill is built from: a transform, a mode and two colours. All of
 * them are fixed at construction and only read back through the getters, so one instance can be
 * shared between operations.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * What a recorded path operation needs to build its fill: the transform in effect, the drawing
 * mode (2 draws with the secondary colour) and the primary and secondary colours.
 */
final class FillContext
{
	FillContext(Transform transform, int mode, Color2 primaryColor, Color2 secondaryColor)
	{
		this.transform = transform;
		this.mode = mode;
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
	}

	final Transform getTransform()
	{
		return transform;
	}

	final int getMode()
	{
		return mode;
	}

	final Color2 getPrimaryColor()
	{
		return primaryColor;
	}

	final Color2 getSecondaryColor()
	{
		return secondaryColor;
	}

	private final Transform transform;
	private final int mode;
	private final Color2 primaryColor;
	private final Color2 secondaryColor;
}
