/*
 * Applies a level 12 transform that sets a color's hue to a fixed angle while keeping its alpha,
 * and writes itself as a prefixed hue element with a val attribute. The hue starts null, and
 * hashing and equality allow for that.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.HslColor;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

class HueEffect extends TransformBase {

	@Override
	public final Color2 convertText(Color2 color) {
		HslColor hsl = new HslColor(color);
		// The angle is in degrees but HslColor takes a fraction, so 180 degrees becomes 0.5 and
		// replaces whatever hue the input had.
		hsl.setHue(this.hue.getDegrees() / 360.0);
		return new Color2(color.getAlpha(), hsl.toRgb());
	}

	@Override
	public final ElementContext getParentContext() {
		HueEffect copy = new HueEffect();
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
		HueEffect other;
		if ((other = NodeUtils.safeCast(obj, HueEffect.class)) != null) {
			// When both hues are null this block is skipped and only the base comparison decides.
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
		// hue is read directly here, so it must have been set before writing.
		writer.writeElementWithAttrs(MessageFormatter.format("{0}:hue", prefix), DrawingMlNamespaces.qualifyName(prefix, "val"), this.hue.getValue());
	}

	@Override
	public final int getLevel() {
		return 12;
	}

	public final void setHue(Angle value) {
		this.hue = value;
	}

	private Angle hue;

}
