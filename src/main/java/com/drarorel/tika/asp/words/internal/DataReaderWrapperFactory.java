/*
 * Converter for IDataReader data sources: it wraps each reader in a new DataReaderWrapper, and on
 * the way back returns the wrapper itself. One shared instance is exposed as readerWrapperFactory.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.IDataReader;

final class DataReaderWrapperFactory implements Converter {
	private DataReaderWrapperFactory() {
	}

	@Override
	public final boolean isAssignable(Class type) {
		return IDataReader.class.isAssignableFrom(type);
	}

	@Override
	public final Object wrapSource(Object source) {
		return new DataReaderWrapper((IDataReader) source);
	}

	@Override
	public final Object unwrapSource(Object wrapper) {
		return wrapper; // return self
	}

	static DataReaderWrapperFactory readerWrapperFactory = new DataReaderWrapperFactory();
}
