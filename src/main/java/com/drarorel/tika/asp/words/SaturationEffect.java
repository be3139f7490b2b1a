/*
 * Colour effect that converts to HSL, replaces saturation with its value and converts back,
 * keeping the original alpha; a colour at saturation 0.8 with value 0.3 ends at 0.3. Written as
 * "sat".
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.HslColor;

final class SaturationEffect extends ScalarValue {
	@Override
	protected final ScalarValue newInstance() {
		return new SaturationEffect();
	}

	@Override
	public final Color2 convertText(Color2 color) {
		HslColor hsl = new HslColor(color);
		hsl.setSaturation(getValue());
		return new Color2(color.getAlpha(), hsl.toRgb());
	}

	@Override
	public final int getLevel() {
		return 23;
	}

	@Override
	public final void writeAttribute(String name, XmlWriter writer) {
		writeValue("sat", name, getValue(), writer);
	}
}
