/*
 * Callback pair for a math element's start and end, given the reader context.
 */
package com.drarorel.tika.asp.words;

abstract class MathElementListener {
	abstract void beginElement(XmlDocumentReaderBase inputContext) throws Exception;

	abstract void endElement(XmlDocumentReaderBase inputContext) throws Exception;
}
