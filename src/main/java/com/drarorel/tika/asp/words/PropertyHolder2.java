package com.drarorel.tika.asp.words;

final class PropertyHolder2
{
	/**
	 * fill is created on first read, so getFill never returns null. line has no such default and
	 * may be null.
	 */
	final FillFormat getFill()
	{
		if (this.fill == null)
			this.fill = new ResolverDelegate();

		return this.fill;
	}

	final void setFill(FillFormat value)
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
	
	private FillFormat fill;

	private EffectList line;
}
