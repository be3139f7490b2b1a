/*
 * Immutable holder of a line shape, a layout entry and a style variant, any of which may be null;
 * each one-argument constructor sets the other two to null.
 */
package com.drarorel.tika.asp.words;

final class StyleEntry
{
	StyleEntry(LineShape group)
	{
		this(group, null, null);
	}

	StyleEntry(ChartLayoutEntry value)
	{
		this(null, value, null);
	}

	StyleEntry(LineShape group, ChartLayoutEntry value, StyleVariant style)
	{
		this.group = group;
		this.value = value;
		this.style = style;
	}

	final LineShape getGroup()
	{
		return group;
	}

	final ChartLayoutEntry getValue()
	{
		return value;
	}

	final StyleVariant getStyle()
	{
		return style;
	}

	private LineShape group;
	private ChartLayoutEntry value;
	private StyleVariant style;
}
