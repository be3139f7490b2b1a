/*
 * Sets a color's HSL lightness to the scalar itself and converts back to RGB with the original
 * alpha, written as lum.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.HslColor;

/**
 * Replaces the luminance with the scalar value (lum). Hue, saturation and alpha are kept.
 */
final class LumTransform extends ScalarValue {
	@Override
	protected final ScalarValue newInstance() {
		return new LumTransform();
	}

	@Override
	public final Color2 convertText(Color2 color) {
		HslColor hsl = new HslColor(color);
		// The old lightness is ignored and only the scalar is clamped, so 1.2 becomes 1 and -0.1
		// becomes 0.
		hsl.setLightness(Math.max(0.0, Math.min(1.0, getValue())));
		return new Color2(color.getAlpha(), hsl.toRgb());
	}

	@Override
	public final int getLevel() {
		return 17;
	}

	@Override
	public final void writeAttribute(String name, XmlWriter writer) {
		writeValue("lum", name, getValue(), writer);
	}
}
