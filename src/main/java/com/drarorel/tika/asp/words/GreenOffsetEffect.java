/*
 * Shifts a colour's green channel by the scalar value times 255, keeps the other channels, and
 * writes itself as a greenOff element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class GreenOffsetEffect
	extends ScalarValue
{
	@Override
	protected final ScalarValue newInstance()
	{
		return new GreenOffsetEffect();
	}
	
	@Override
	public final void writeAttribute(final String namespace,
			final XmlWriter writer)
	{writeValue("greenOff", namespace, getValue(), writer);}
	
	@Override
	public final int getLevel() {return 11;}
	
	@Override
	public final Color2 convertText(final Color2 c) {
		// The offset is added to the existing green; green 100 with value 0.2 becomes 51 + 100 =
		// 151, and a negative value lowers it.
		return new Color2(c.getAlpha(), c.getRed(),
				DoubleUtil.roundToInt(0xFF * getValue()) + c.getGreen(),
				c.getBlue());
	}
}
