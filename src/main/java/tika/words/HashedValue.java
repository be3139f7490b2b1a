/*
 * Base for value objects whose hash is built lazily from subclass fields and whose first hashCode
 * call freezes them. Subclasses feed their fields through the hash helpers inside hashFields,
 * guard setters with ensureMutable, and use sameHash plus their own field checks in equals. The
 * static helpers compare arrays element by element.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;

abstract class HashedValue  {
	HashedValue(Owner owner) {
		this.owner = owner;
	}

	/**
	 * Equal hashes are necessary but not sufficient, so callers still compare fields; the call
	 * also freezes both objects.
	 */
	protected final boolean sameHash(Object other) {
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}

		return hashCode() == other.hashCode();
	}

	// Computes the hash once; after that the instance counts as cached and may no longer change.
	@Override
	public int hashCode() {
		if (!frozen) {
			// frozen is set before hashFields runs, so a setter called from hashFields would
			// already throw.
			frozen = true;
			hash = 0;
			hashFields();

			// mix adds each field with a shift-add and a shift-xor step; these three steps spread
			// the bits of the total once at the end.
			hash += hash << 3;
			hash ^= hash >> 11;
			hash += hash << 15;
		}

		return hash;
	}

	protected abstract void hashFields();

	protected final void hashInt(int value) {

		mix(value);
	}

	protected final void hashFloat(float value) {

		mix(Float.floatToIntBits(value));
	}

	protected final void hashBoolean(boolean value) {

		mix(BoolHash.toInt(value));
	}

	protected final void hashStyle(ColorValue ss) {

		mix(ss.hashCode());
	}

	protected final <T> void hashObject(T value) {
		// A null value adds nothing, so it hashes the same as no value at all.
		if (value == null) {
			return;
		}
		value.getClass().isPrimitive();
		mix(value.hashCode());
	}

	protected final <T> void hashObjects(T[] values) {
		// A null array throws NullPointerException; an empty one leaves the hash unchanged.
		for (T value : values) {
			hashObject(value);
		}
	}

	protected final void hashInts(int[] values) {
		for (int value : values) {
			hashInt(value);
		}
	}

	protected final void hashIntList(int[] values) {
		for (int value : values) {
			hashInt(value);
		}
	}

	protected final void hashIntSeq(int[] values) {
		for (int value : values) {
			hashInt(value);
		}
	}

	private void mix(int value) {
		hash += value;
		scramble();
	}

	private void scramble() {

		hash += (hash << 10);
		hash ^= (hash >> 6);
	}

	protected static <T> boolean arraysEqual(T[] first, T[] second) {
		// The same reference, including two nulls, counts as equal; exactly one null does not.
		if (first == second) {
			return true;
		}

		if (first == null || second == null) {
			return false;
		}

		if (first.length != second.length) {
			return false;
		}

		for (int i = 0; i < first.length; i++) {
			if (!CollectionUtil.areEqual(first[i], second[i])) {
				return false;
			}
		}

		return true;
	}

	protected static boolean intArraysEqual(int[] first, int[] second) {
		if (first == second) {
			return true;
		}

		if (first == null || second == null) {
			return false;
		}

		if (first.length != second.length) {
			return false;
		}

		for (int i = 0; i < first.length; i++) {
			if (first[i] != second[i]) {
				return false;
			}
		}

		return true;
	}

	protected static boolean intArraysMatch(int[] first, int[] second) {
		if (first == second) {
			return true;
		}

		if (first == null || second == null) {
			return false;
		}

		if (first.length != second.length) {
			return false;
		}

		for (int i = 0; i < first.length; i++) {
			if (first[i] != second[i]) {
				return false;
			}
		}

		return true;
	}

	boolean isFrozen() {

		return frozen;
	}

	final Owner getOwner() {

		return owner;
	}

	protected final void ensureMutable() {
		if (frozen) {
			throw new IllegalStateException("This instance is cached and cannot be modified.");
		}
	}

	private Owner owner;
	private int hash;
	private boolean frozen;
}
