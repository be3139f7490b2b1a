/*
 * Holds an effect node of type 14 made of an Angle and two doubles. Equality compares color
 * through NodeUtils and both doubles through DoubleUtil on top of the base check, and the hash
 * XORs the matching field hashes into the inherited one.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ColorChange extends com.drarorel.tika.asp.words.EffectNode {

	@Override
	final int getType() {
		return 14;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		// The cast expects obj to be a ColorChange once the base check passes; any other type
		// would throw ClassCastException here.
		ColorChange other = (ColorChange)obj;

		return NodeUtils.areEqual(other.color, this.color)
			&& DoubleUtil.areEqual(other.hueShift, this.hueShift)
			&& DoubleUtil.areEqual(other.lumMod, this.lumMod);
	}

	@Override
	public final int hashCode() {
		int hash = super.hashCode();

		// color is dereferenced directly, so it must not have been set to null before hashing.
		hash ^= this.color.hashCode();
		hash ^= BooleanHasher.hash(this.hueShift);
		hash ^= BooleanHasher.hash(this.lumMod);

		return hash;
	}

	final Angle getColor() {
		return this.color;
	}

	final void setColor(Angle value) {
		this.color = value;
	}

	private Angle color = new Angle();

	final double getHueShift() {
		return this.hueShift;
	}

	final void setHueShift(double value) {
		this.hueShift = value;
	}

	private double hueShift;

	final double getLumMod() {
		return this.lumMod;
	}

	final void setLumMod(double value) {
		this.lumMod = value;
	}

	private double lumMod;

}
