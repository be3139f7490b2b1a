package com.drarorel.tika.asp.words;

/**
 * Turns a whole ValueStack into a single ResultValue and may throw.
 */
interface Converter {

	ResultValue convert(ValueStack source) throws Exception;
}
