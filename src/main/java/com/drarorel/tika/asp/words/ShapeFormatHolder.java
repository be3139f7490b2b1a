package com.drarorel.tika.asp.words;

/**
 * The line and effects of a whole diagram (dgm:whole): its a:ln and its effect list or DAG.
 */
final class ShapeFormatHolder
{
	private LineFormat line;
	private EffectList outline;

	/**
	 * Created on first access, so this getter never returns null, even after setFormat(null).
	 */
	final LineFormat getFormat()
	{
		if(line == null)
			line = new LineFormat();

		return line;
	}

	final void setFormat(LineFormat value)
	{
		line = value;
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
