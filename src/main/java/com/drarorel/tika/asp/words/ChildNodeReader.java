package com.drarorel.tika.asp.words;

/**
 * Reader of run properties (w:rPr and the font attributes of w:rFonts) into a RunAttrCollection.
 * The content, math and drawing readers hand it the run properties they meet.
 */
abstract class ChildNodeReader {

	/** Reads the children of the rPr element under the reader, up to its end. */
	abstract void readRunProperties(XmlDocumentReaderBase rootElement, RunAttrCollection attributes) throws Exception;

	/** Reads the one run property element under the reader. */
	abstract void readProperty(XmlDocumentReaderBase rootElement, RunAttrCollection attributes, boolean isDirect) throws Exception;

	/** Reads the font attributes (ascii, hAnsi, cs, ...) of the element under the reader. */
	abstract void readAttributes(XmlReader reader, RunAttrCollection attributes);
}
