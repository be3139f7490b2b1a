/*
 * Scales a color's hue by the inherited scalar value at level 13, keeping alpha, and writes itself
 * as a hueMod element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.HslColor;

final class HueModEffect extends ScalarValue {

	@Override
	public final Color2 convertText(Color2 color) {
		HslColor hsl = new HslColor(color);
		// For example, a hue of 0.5 with a value of 0.5 becomes 0.25.
		hsl.setHue(hsl.getHue() * this.getValue());
		return new Color2(color.getAlpha(), hsl.toRgb());
	}

	@Override
	public final int getLevel() {
		return 13;
	}

	@Override
	protected final ScalarValue newInstance() {
		return new HueModEffect();
	}

	@Override
	public final void writeAttribute(String prefix, XmlWriter writer) {
		this.writeValue("hueMod", prefix, this.getValue(), writer);
	}

}
