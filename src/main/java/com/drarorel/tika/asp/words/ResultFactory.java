/*
 * Builds a Value from a document and a source of field values.
 */
package com.drarorel.tika.asp.words;

interface ResultFactory {

	Value build(Document source, FieldValueSource values) throws Exception;
}
