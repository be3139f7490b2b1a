/*
 * Shifts a color's hue by a fixed angle at level 14, keeping alpha, and writes itself as a
 * prefixed hueOff element with a val attribute. The hue starts as a new Angle, but setHue accepts
 * null, which hashing and equality allow for.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.HslColor;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

class HueOffsetEffect extends TransformBase {

	@Override
	public final Color2 convertText(Color2 color) {
		HslColor hsl = new HslColor(color);
		// The angle is turned from degrees into a fraction and added, so a hue of 0.25 shifted by
		// 90 degrees is set to 0.5; how a sum above 1 is treated is left to HslColor.
		hsl.setHue(hsl.getHue() + (this.hue.getDegrees() / 360.0));
		return new Color2(color.getAlpha(), hsl.toRgb());
	}

	@Override
	public final ElementContext getParentContext() {
		HueOffsetEffect copy = new HueOffsetEffect();
		// The copy shares this Angle instance rather than getting a new one.
		copy.hue = this.hue;
		return copy;
	}

	@Override
	public int hashCode() {
		int hash = this.getLevel();
		if (this.hue != null) {
			hash ^= BooleanHasher.hash(this.hue.getValue());
		}
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		HueOffsetEffect other;
		if ((other = (NodeUtils.safeCast(obj, HueOffsetEffect.class))) != null) {
			if (this.hue != null || other.hue != null) {
				if (this.hue == null) {
					return false;
				}

				if (!this.hue.isEqualTo(other.hue)) {
					return false;
				}
			}

			return super.equals(obj);
		}
		return false;
	}

	@Override
	public final void writeAttribute(String prefix, XmlWriter writer) {
		writer.writeElementWithAttrs(MessageFormatter.format("{0}:hueOff", prefix), DrawingMlNamespaces.qualifyName(prefix, "val"), this.hue.getValue());
	}

	@Override
	public final int getLevel() {
		return 14;
	}

	public final void setHue(Angle hue) {
		this.hue = hue;
	}

	private Angle hue = new Angle();

}
