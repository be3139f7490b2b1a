/*
 * Holds the per-column alignment properties of a matrix in order, each stored as a private copy,
 * and can copy, pad or trim the list.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Columns are addressed by 0-based index.
 */
final class MatrixColumnList {
	/**
	 * Each element is copied, so the new list shares no AlignmentProperties with this one.
	 */
	final MatrixColumnList copy() {
		MatrixColumnList w = new MatrixColumnList();
		for (int i = 0; i < columns.size(); i++) {
			AlignmentProperties x;
			MatrixColumnList w1 = this;
			x = w1.getColumn(i).copy();
			w.add(x, 1);
		}
		return w;
	}

	final void add(AlignmentProperties x) {
		add(x, 1);
	}

	/**
	 * Stores i copies of x, never x itself; i of 0 or less adds nothing.
	 */
	final void add(AlignmentProperties x, int i) {
		for (int i1 = 0; i1 < i; i1++) {
			NodeUtils.addItem(columns, x.copy());
		}
	}

	private void removeAt(int index) {
		columns.remove(index);
	}

	private void removeLast() {
		MatrixColumnList w = this;
		w.removeAt(w.columns.size() - 1);
	}

	/**
	 * Trims from the end or pads with default properties. i must not be negative, or trimming runs
	 * past an empty list.
	 */
	final void resize(int i) {
		MatrixColumnList w = this;
		int i1;
		// The difference decides the direction. With 5 columns, resize(3) gives 2 and removes the
		// last two; resize(7) gives -2, and the loop runs for -2 and -1, adding two default
		// columns.
		if ((i1 = w.columns.size() - i) > 0) {
			for (int i2 = 0; i2 < i1; i2++) {
				w.removeLast();
			}
		} else if (i1 < 0) {
			for (int i2 = i1; i2 < 0; i2++) {
				AlignmentProperties x = new AlignmentProperties();
				MatrixColumnList w1 = this;
				w1.add(x, 1);
			}
		}
	}

	final AlignmentProperties getColumn(int i) {
		// Throws IndexOutOfBoundsException when i is outside 0 to getCount() - 1.
		return columns.get(i);
	}

	final int getCount() {
		return columns.size();
	}

	private ArrayList<AlignmentProperties> columns = new ArrayList<>();
}
