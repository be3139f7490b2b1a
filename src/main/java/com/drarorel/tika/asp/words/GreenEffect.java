/*
 * Replaces a colour's green channel with the scalar value scaled to 0–255, keeps the other
 * channels, and writes itself as a green element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class GreenEffect
	extends ScalarValue
{
	@Override
	protected final ScalarValue newInstance() {return new GreenEffect();}
	
	@Override
	public final void writeAttribute(final String namespace,
			final XmlWriter writer)
	{writeValue("green", namespace, getValue(), writer);}
	
	@Override
	public final int getLevel() {return 9;}
	
	@Override
	public final Color2 convertText(final Color2 c) {
		// The value is a fraction of full intensity; 0.2 gives 0xFF * 0.2 = 51 for green, whatever
		// the input green was.
		return new Color2(c.getAlpha(), c.getRed(),
				DoubleUtil.roundToInt(0xFF * getValue()),
				c.getBlue());
	}
}
