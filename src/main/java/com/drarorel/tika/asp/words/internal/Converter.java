package com.drarorel.tika.asp.words.internal;

/**
 * Lets a data source of one kind take part in binding: it tells whether it handles a type, gives
 * the object whose items are bound (wrapSource) and the underlying data source behind such an
 * object (unwrapSource).
 */
interface Converter {
	/**
	 * True when this converter handles instances of the type.
	 */
	boolean isAssignable(Class type);

	/**
	 * The object whose items are bound for the data source.
	 */
	Object wrapSource(Object source);

	/**
	 * The data source behind an object given by wrapSource.
	 */
	Object unwrapSource(Object wrapper);
}
