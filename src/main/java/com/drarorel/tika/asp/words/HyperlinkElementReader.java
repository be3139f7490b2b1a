/*
 * Subclasses implement handleElement to process one element with the reader context passed in.
 */
package com.drarorel.tika.asp.words;

/**
 * Single-callback handler that processes an element through the shared document builder.
 */
abstract class HyperlinkElementReader {
	abstract void handleElement(XmlDocumentReaderBase context) throws Exception;
}
