/*
 * Colour effect that sets the red channel to value × 255, rounded, keeping alpha, green and blue;
 * value 0.4 gives red 102. It writes itself as a "red" attribute.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class RedEffect extends ScalarValue {
	@Override
	protected final ScalarValue newInstance() {
		return new RedEffect();
	}

	@Override
	public final Color2 convertText(Color2 color) {
		return new Color2(color.getAlpha(),
				DoubleUtil.roundToInt(255.0 * getValue()), color.getGreen(), color.getBlue());
	}

	@Override
	public final int getLevel() {
		return 20;
	}

	@Override
	public final void writeAttribute(String name, XmlWriter writer) {
		writeValue("red", name, getValue(), writer);
	}
}
