/*
 * Holds one colour remapping pair, the colour to find and the colour to put in its place; both are
 * given once to the constructor, the setters are private, and neither colour may be null.
 */
package com.drarorel.tika.asp.words.internal;

public final class ColorMap
{
	public ColorMap(Color2 oldColor, Color2 newColor)
	{
		setOldColor(oldColor);
		setNewColor(newColor);
	}

	public final Color2 getOldColor()
	{
		return oldColor;
	}
	private void setOldColor(Color2 value)
	{
		if (value == null)
		{
			throw new NullPointerException("value");
		}
		oldColor = value;
	}
	private Color2 oldColor;

	public final Color2 getNewColor()
	{
		return newColor;
	}
	private void setNewColor(Color2 value)
	{
		if (value == null)
		{
			throw new NullPointerException("value");
		}
		newColor = value;
	}
	private Color2 newColor;
}
