/*
 * Adds the scalar to a color's HSL lightness, clamps the sum to 0..1 and rebuilds the RGB color
 * with the original alpha. newInstance returns a fresh LumOffTransform, and writeAttribute writes
 * the scalar under the name lumOff.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.HslColor;

/**
 * Offsets the luminance by the scalar value (lumOff), e.g. 0.26 plus 0.35 gives 0.61. Hue, saturation and alpha are kept.
 */
final class LumOffTransform extends ScalarValue {
	@Override
	protected final ScalarValue newInstance() {
		return new LumOffTransform();
	}

	@Override
	public final Color2 convertText(Color2 color) {
		HslColor hsl = new HslColor(color);
		// Luminance is kept within 0 to 1.
		double v = Math.max(0.0, Math.min(1.0, hsl.getLightness() + getValue()));
		return new Color2(color.getAlpha(), HslColor.hslToRgb(hsl.getHue(), hsl.getSaturation(), v));
	}

	@Override
	public final int getLevel() {
		return 19;
	}

	@Override
	public final void writeAttribute(String name, XmlWriter writer) {
		writeValue("lumOff", name, getValue(), writer);
	}
}
