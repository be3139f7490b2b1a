/*
 * Stores a value at an index within an attribute collection.
 */
package com.drarorel.tika.asp.words;

interface ValueSetter {

	void setValue(AttrCollection collection, int i, Object value);
}
