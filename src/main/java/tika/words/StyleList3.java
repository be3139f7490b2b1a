/*
 * Collects style entries in a sparse array keyed by each entry's identifier. `getStyle` looks an
 * entry up by identifier, while `getStyleAt` and `getCount` walk entries by position. `copy` gives
 * an independent list, with a fresh array and a copy of each entry.
 */
package tika.words;

import tika.words.internal.SparseArray;

final class StyleList3 implements Cloneable {
	private SparseArray<StyleEntry5> styles;

	StyleList3() {
		this.styles = new SparseArray<>();
	}

	StyleList3 copy() {
		StyleList3 copy = (StyleList3)this.memberwiseClone();
		// Replaces the array that the shallow clone shares with the original before refilling it,
		// so changes to the copy never reach this list.
		copy.styles = new SparseArray<>();

		for(int i = 0; i < this.styles.getCount(); ++i) {
			StyleEntry5 style = this.styles.valueAt(i);
			copy.styles.put(this.styles.keyAt(i), style.copy());
		}

		return copy;
	}

	void put(StyleEntry5 style) {
		this.styles.set(style.getStyleIdentifier(), style);
	}

	void clear() {
		this.styles.clear();
	}

	StyleEntry5 getStyle(int index) {
		return this.styles.get(index);
	}

	StyleEntry5 getStyleAt(int index) {
		return this.styles.valueAt(index);
	}

	int getCount() {
		return this.styles.getCount();
	}
	
	private Object memberwiseClone() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
