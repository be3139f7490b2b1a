/*
 * Colour effect that scales the red channel by its value and rounds, keeping alpha, green and
 * blue; red 200 with value 0.5 gives 100. It writes itself as "redMod".
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class RedModulateEffect extends ScalarValue {
	@Override
	protected final ScalarValue newInstance() {
		return new RedModulateEffect();
	}

	@Override
	public final Color2 convertText(Color2 color) {
		return new Color2(color.getAlpha(),
				DoubleUtil.roundToInt(color.getRed() * getValue()), color.getGreen(),
				color.getBlue());
	}

	@Override
	public final int getLevel() {
		return 21;
	}

	@Override
	public final void writeAttribute(String name, XmlWriter writer) {
		writeValue("redMod", name, getValue(), writer);
	}
}
