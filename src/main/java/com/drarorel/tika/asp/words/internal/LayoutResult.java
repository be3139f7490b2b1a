/*
 * Collects parts in a private list in insertion order: add appends, and getCount and get read them
 * back by index.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * What ValueFactory.toResult builds: the built parts, in the order they were laid out.
 */
final class LayoutResult {

	void add(Object part) {
		this.parts.add(part);
	}

	int getCount() {
		return this.parts.size();
	}

	Object get(int index) {
		return this.parts.get(index);
	}

	private final ArrayList<Object> parts = new ArrayList<Object>();
}
