package com.drarorel.tika.asp.words;

final class ShapeFormatHolder
{
	private BorderStyle fill;
	private EffectList outline;

	/**
	 * Created on first access, so this getter never returns null, even after setFill(null).
	 */
	final BorderStyle getFill()
	{
		if(fill == null)
			fill = new BorderStyle((DocumentContext2) null, false);

		return fill;
	}

	final void setFill(BorderStyle value)
	{
		fill = value;
	}

	/**
	 * Returns null until an outline is set.
	 */
	final EffectList getOutline()
	{
		return outline;
	}

	final void setOutline(EffectList value)
	{
		outline = value;
	}
}
