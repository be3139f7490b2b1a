/*
 * Resolves names by index and tells whether a given name is known.
 */
package com.drarorel.tika.asp.words;

interface FieldValueSource {

	String resolveName(int index) throws Exception;

	boolean isKnown(String name);
}
