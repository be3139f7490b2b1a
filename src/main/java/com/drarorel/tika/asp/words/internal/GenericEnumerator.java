/*
 * Typed move-then-read cursor over an iterator. moveNext advances and caches the element, and
 * getCurrent returns it, or null after the end.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;

public final class GenericEnumerator<T> {
	public GenericEnumerator(Iterator<T> elements) {
		this.source = elements;
	}

	public final boolean moveNext() {
		if ((this.source.hasNext() == true) ? true : false) {
			this.current = this.source.next();
			return true;
		} else {
			this.current = null;
			return false;
		}

	}

	public final T getCurrent() {
		return this.current;

	}

	private Iterator<T> source;
	private T current;

}
