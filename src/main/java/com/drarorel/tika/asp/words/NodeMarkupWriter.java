/*
 * Declares a writer that writes an ImageNode with a RenderContext2 and ImageInfo and has an int
 * priority. It returns a next NodeMarkupWriter, so writers can chain, and accepts an XmlWriter for
 * markup.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageNode;

interface NodeMarkupWriter {
	void writeNode(ImageNode node, RenderContext2 context, ImageInfo info);

	NodeMarkupWriter getNextWriter();

	int getPriority();

	void setMarkup(XmlWriter writer);
}
