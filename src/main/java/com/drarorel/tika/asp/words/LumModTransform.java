/*
 * Multiplies a color's HSL lightness by the scalar, clamps the product to 0..1 and rebuilds the
 * RGB color with the original alpha. newInstance returns a fresh LumModTransform, and
 * writeAttribute writes the scalar under the name lumMod.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.HslColor;

/**
 * Scales the luminance by the scalar value (lumMod), e.g. 0.4 times 0.65 gives 0.26. Hue, saturation and alpha are kept.
 */
final class LumModTransform extends ScalarValue {
	@Override
	protected final ScalarValue newInstance() {
		return new LumModTransform();
	}

	@Override
	public final Color2 convertText(Color2 color) {
		HslColor hsl = new HslColor(color);
		// Luminance is kept within 0 to 1.
		double v = Math.max(0.0, Math.min(1.0, hsl.getLightness() * getValue()));
		return new Color2(color.getAlpha(), HslColor.hslToRgb(hsl.getHue(), hsl.getSaturation(), v));
	}

	@Override
	public final int getLevel() {
		return 18;
	}

	@Override
	public final void writeAttribute(String name, XmlWriter writer) {
		writeValue("lumMod", name, getValue(), writer);
	}
}
