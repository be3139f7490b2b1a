/*
 * Ordered list of media query lists that callers can iterate and count, with items appended
 * through NodeUtils.addToList.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>List of media queries.</p>
 * */
final class MediaQueryListCollection implements Iterable<MediaQueryList> {
	@Override
	public final Iterator<MediaQueryList> iterator() {
		return this.items.iterator();
	}
	private ArrayList<MediaQueryList> items = new ArrayList<MediaQueryList>();

	final void add(MediaQueryList item) {
		com.drarorel.tika.asp.words.internal.NodeUtils.addToList(this.items, (Object) item);
	}

	final int getCount() {
		return this.items.size();
	}
}
