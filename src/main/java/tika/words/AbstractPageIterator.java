/*
 * Base for page iterators that act as their own Iterable; next returns current, so subclasses
 * advance their position in hasNext.
 */
package tika.words;

import java.util.Iterator;

abstract class AbstractPageIterator implements Iterable<Integer>,Iterator {

	@Override
	public Iterator<Integer> iterator() {
		return this;
	}
	public abstract Integer current();

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object next() {
		return current();
	}
}
