/*
 * Scales a colour's green channel by the scalar value, keeps alpha, red and blue, and writes
 * itself as a greenMod element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class GreenModEffect
	extends ScalarValue
{
	@Override
	protected final ScalarValue newInstance() {return new GreenModEffect();}
	
	@Override
	public final void writeAttribute(final String namespace,
			final XmlWriter writer)
	{writeValue("greenMod", namespace, getValue(), writer);}
	
	@Override
	public final int getLevel() {return 10;}
	
	@Override
	public final Color2 convertText(final Color2 c) {
		// The value multiplies the existing green; green 200 with value 0.5 becomes
		// roundToInt(100.0) = 100.
		return new Color2(c.getAlpha(), c.getRed(),
				DoubleUtil.roundToInt(c.getGreen() * getValue()),
				c.getBlue());
	}
}
