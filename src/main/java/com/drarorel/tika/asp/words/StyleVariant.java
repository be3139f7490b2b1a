/*
 * Layout entry that hands its base only the value argument, followed by 0 and null.
 */
package com.drarorel.tika.asp.words;

final class StyleVariant extends ChartLayoutEntry
{
	StyleVariant(int value, int mode, ElementContext snapContext)
	{
		super(value, 0, null);
	}
}
