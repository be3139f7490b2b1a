/*
 * Describes a DmlColor of kind 1 whose base color is computed from an Angle and two doubles, with
 * copying, equality and hashing that cover those fields plus whatever the base class handles.
 * resolveBase turns the angle into a fraction of a turn and passes it with lumMod and hueShift to
 * HslColor, whose toRgb result becomes the base Color2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.HslColor;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * A color built from HSL parts, plus the transforms inherited from Color2.
 */
final class HslTransform extends com.drarorel.tika.asp.words.DmlColor {

	@Override
	public final com.drarorel.tika.asp.words.DmlColor copy() {
		HslTransform copy = new HslTransform();
		copy.lumMod = this.lumMod;
		copy.hueShift = this.hueShift;
		// The copy receives the same Angle reference, not a new Angle, so a change made to that
		// Angle later shows in both objects.
		copy.color = this.color;
		this.copyTransformsTo(copy);
		return copy;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		HslTransform other = (HslTransform)obj;

		return NodeUtils.areEqual(other.color, this.color)
			&& DoubleUtil.areEqual(other.hueShift, this.hueShift)
			&& DoubleUtil.areEqual(other.lumMod, this.lumMod);
	}

	@Override
	public final int hashCode() {
		int hash = super.hashCode();

		hash ^= BooleanHasher.hash(this.color.getValue());
		hash ^= BooleanHasher.hash(this.hueShift);
		hash ^= BooleanHasher.hash(this.lumMod);

		return hash;
	}

	@Override
	public final int getKind() {
		return 1;
	}

	@Override
	protected final Color2 resolveBase(ColorContext resources) {
		// The degrees are divided by 360, so an angle of 90 degrees gives 0.25 as the first
		// HslColor argument; the resources context is not read.
		return new HslColor(this.color.getDegrees() / 360.0, this.lumMod, this.hueShift).toRgb();
	}

	final double getLumMod() {
		return this.lumMod;
	}

	final void setLumMod(double value) {
		this.lumMod = value;
	}

	private double lumMod;

	final double getHueShift() {
		return this.hueShift;
	}

	final void setHueShift(double value) {
		this.hueShift = value;
	}

	private double hueShift;

	final Angle getColor() {
		return this.color;
	}

	final void setColor(Angle value) {
		this.color = value;
	}

	private Angle color = new Angle();

}
