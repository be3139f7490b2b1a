/*
 * Declares a context that converts a Color2 and reports an int level. It links to a parent
 * ElementContext, so contexts can chain, and writes a named attribute to an XmlWriter.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

interface ElementContext {
	Color2 convertText(Color2 color);

	ElementContext getParentContext();

	int getLevel();

	void writeAttribute(String name, XmlWriter writer);
}
