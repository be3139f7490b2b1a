/*
 * Colour effect that adds its value to HSL saturation and rebuilds the colour with the same hue,
 * lightness and alpha; saturation 0.4 with offset 0.1 becomes 0.5. Whether the input saturation
 * counts as zero is decided by DoubleUtil.isZero, which chooses between the two return paths.
 * Written as "satOff".
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.HslColor;

final class SaturationOffsetEffect extends ScalarValue {
	@Override
	protected final ScalarValue newInstance() {
		return new SaturationOffsetEffect();
	}

	@Override
	public final Color2 convertText(Color2 color) {
		HslColor hsl = new HslColor(color);
		Color2 color2 = new Color2(color.getAlpha(), HslColor.hslToRgb(hsl.getHue(), 
				hsl.getSaturation() + getValue(), hsl.getLightness()));
		if (!DoubleUtil.isZero(hsl.getSaturation()))
			return color2;
		// Zero input saturation: the blue channel is taken from the offset applied alone
		Color2 colorHsl2Rgb = HslColor.hslToRgb(hsl.getHue(), getValue(), hsl.getLightness());
		return new Color2(color2.getAlpha(), color2.getRed(), color2.getGreen(), colorHsl2Rgb.getBlue());
	}

	@Override
	public final int getLevel() {
		return 25;
	}

	@Override
	public final void writeAttribute(String name, XmlWriter writer) {
		writeValue("satOff", name, getValue(), writer);
	}
}
