/*
 * Leaf wrapper around a DOM DocumentType whose local name is always the fixed string DOCTYPE.
 */
package com.drarorel.tika.asp.words.internal;

import org.w3c.dom.DocumentType;

final class DoctypeNode extends DomNode implements XmlLeafNode {
	public DoctypeNode(DocumentType doc) {
		super(doc);
	}

	@Override
	public final String getLocalName() {
		return "DOCTYPE";
	}
}
