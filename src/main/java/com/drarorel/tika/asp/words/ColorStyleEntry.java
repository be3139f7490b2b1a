/*
 * Holds one colour list of a style label: the colours plus the method and hue direction codes that
 * the reader fills from the meth and hueDir attributes.
 */
package com.drarorel.tika.asp.words;

final class ColorStyleEntry
{
	final int getHueDir()
	{
		return this.hueDir;
	}
	
	final void setHueDir(final int value)
	{
		this.hueDir = value;
	}
	
	final int getMethod()
	{
		return this.method;
	}
	
	final void setMethod(final int value)
	{
		this.method = value;
	}
	
	final DmlColor[] getColors()
	{
		return this.colors;
	}
	
	final void setColors(final DmlColor[] value)
	{
		this.colors = value;
	}
	
	/**
	 * Treats an unset (null) list and an empty one alike.
	 */
	final boolean isEmpty()
	{
		return this.colors == null || this.colors.length == 0;
	}
	
	private int hueDir = 1;
	
	private int method = 2;
	
	private DmlColor[] colors;
}
