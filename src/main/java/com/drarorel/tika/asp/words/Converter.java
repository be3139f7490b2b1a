package com.drarorel.tika.asp.words;

/**
 * Turns a whole ValueStack into a single Value and may throw.
 */
interface Converter {

	Value convert(ValueStack source) throws Exception;
}
