/*
 * Provides one shared, stateless iterator over no elements, which empty() hands out cast to any
 * element type. hasNext is always false, and both next and remove throw.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;

public final class EmptyIterator<T> implements Iterator<T> {

	private EmptyIterator() {
	}

	public static <T> Iterator<T> empty() {
		return (Iterator<T>) EmptyIterator.EMPTY;
	}

	@Override
	public final boolean hasNext() {
		return false;
	}

	@Override
	public final T next() {
		throw new java.lang.IllegalStateException();
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}

	private static Iterator<Object> EMPTY = new EmptyIterator<Object>();

}
