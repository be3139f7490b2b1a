/*
 * Holds the fill and line formatting of a data model background. The fill falls back to a new
 * ResolverDelegate when read while unset; the line stays null until set.
 */
package com.drarorel.tika.asp.words;

final class DataModelBackground
{
	/**
	 * fill is created on first read, so getFill never returns null. line has no such default and
	 * may be null.
	 */
	final FormatSource getFill()
	{
		if (this.fill == null)
			this.fill = new ResolverDelegate();

		return this.fill;
	}

	final void setFill(FormatSource value)
	{
		this.fill = value;
	}

	final EffectList getLine()
	{
		return this.line;
	}

	final void setLine(EffectList value)
	{
		this.line = value;
	}
	
	private FormatSource fill;

	private EffectList line;
}
