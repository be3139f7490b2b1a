/*
 * Adapts a data reader to for-each loops. Each hasNext call advances the reader one row, and next
 * returns the reader itself, so call hasNext exactly once per next.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.IDataReader;

import java.util.Iterator;

class DataReaderIterator implements Iterable, Iterator {
	DataReaderIterator(IDataReader reader) {
		this.reader = reader;
	}

	@Override
	public Iterator iterator() {
		return this;
	}

	@Override
	public boolean hasNext() {
		return this.reader.read();
	}

	@Override
	public Object next() {
		return this.reader;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	private IDataReader reader;
}
