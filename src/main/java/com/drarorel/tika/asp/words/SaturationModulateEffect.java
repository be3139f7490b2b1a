/*
 * Colour effect that multiplies HSL saturation by its value and rebuilds the colour with the same
 * hue, lightness and alpha; saturation 0.6 with value 0.5 becomes 0.3. Written as "satMod".
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.HslColor;

final class SaturationModulateEffect extends ScalarValue {
	@Override
	protected final ScalarValue newInstance() {
		return new SaturationModulateEffect();
	}

	@Override
	public final Color2 convertText(Color2 color) {
		HslColor hsl = new HslColor(color);
		double v = hsl.getSaturation() * getValue();
		return new Color2(color.getAlpha(), HslColor.hslToRgb(hsl.getHue(), v, hsl.getLightness()));
	}

	@Override
	public final int getLevel() {
		return 24;
	}

	@Override
	public final void writeAttribute(String name, XmlWriter writer) {
		writeValue("satMod", name, getValue(), writer);
	}
}
