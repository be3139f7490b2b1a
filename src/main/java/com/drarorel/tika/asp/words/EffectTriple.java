/*
 * Holds up to three Angle values, any of which may be null, with value equality and a deep copy;
 * equals and hashCode both look at all three slots.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class EffectTriple implements Cloneable {
	private Angle first;
	private Angle second;
	private Angle third;

	@Override
	public final boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!NodeUtils.isSameType(this, obj))
			return false;
		EffectTriple triple;
		return NodeUtils.areEqual((triple = (EffectTriple) obj).first, first)
				&& NodeUtils.areEqual(triple.second, second)
				&& NodeUtils.areEqual(triple.third, third);
	}

	@Override
	public final int hashCode() {
		// XOR of the non-null hashes, so equal triples agree and moving an angle to another slot
		// leaves the hash unchanged.
		int h = 0;
		if (first != null)
			h ^= first.hashCode();
		if (second != null)
			h ^= second.hashCode();
		if (third != null)
			h ^= third.hashCode();
		return h;
	}

	final EffectTriple cloneDeep() {
		// Starts from a shallow clone, then replaces each non-null angle with its copy(); null
		// slots stay null.
		EffectTriple result = (EffectTriple) memberwiseClone();
		if (first != null)
			result.first = first.copy();
		if (second != null)
			result.second = second.copy();
		if (third != null)
			result.third = third.copy();
		return result;
	}

	final Angle getFirst() {
		return first;
	}

	final void setFirst(Angle value) {
		first = value;
	}

	final Angle getSecond() {
		return second;
	}

	final void setSecond(Angle value) {
		second = value;
	}

	final Angle getThird() {
		return third;
	}

	final void setThird(Angle value) {
		third = value;
	}

	/**
	 * The class implements Cloneable, so the catch only turns the checked exception into an
	 * unchecked one.
	 */
	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);

		}
	}
}
