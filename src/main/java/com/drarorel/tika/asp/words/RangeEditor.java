/*
 * Inserts or removes a range of a named type using source, target and reference input sources.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;

interface RangeEditor {

	void insertRange(InputSource source, InputSource target, InputSource reference, String type) throws Exception;

	void removeRange(InputSource source, InputSource targetStream, InputSource referenceStream, String type) throws Exception;
}
