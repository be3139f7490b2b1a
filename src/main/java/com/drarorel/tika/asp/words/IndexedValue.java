/*
 * Pairs an integer index with any object value; neither changes after construction.
 */
package com.drarorel.tika.asp.words;

final class IndexedValue {
	private int index;
	private Object value;

	IndexedValue(int index, Object value) {
		this.index = index;
		this.value = value;
	}

	final int getIndex() {
		return index;
	}

	final Object getValue() {
		return value;
	}
}
