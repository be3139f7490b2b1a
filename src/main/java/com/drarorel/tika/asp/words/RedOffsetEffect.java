/*
 * Colour effect that adds value × 255, rounded, to the red channel, keeping alpha, green and blue;
 * red 100 with value 0.2 gives 151, and value −0.2 gives 49. Written as "redOff".
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class RedOffsetEffect extends ScalarValue {
	@Override
	protected final ScalarValue newInstance() {
		return new RedOffsetEffect();
	}

	@Override
	public final Color2 convertText(Color2 color) {
		return new Color2(color.getAlpha(),
				color.getRed() + DoubleUtil.roundToInt(255.0 * getValue()),
				color.getGreen(), color.getBlue());
	}

	@Override
	public final int getLevel() {
		return 22;
	}

	@Override
	public final void writeAttribute(String name, XmlWriter writer) {
		writeValue("redOff", name, getValue(), writer);
	}
}
