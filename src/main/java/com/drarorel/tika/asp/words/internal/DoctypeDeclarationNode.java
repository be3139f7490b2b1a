/*
 * Leaf DOM node wrapping a DoctypeInfo, as returned by DomDocumentNodeFactory.createDoctype.
 */
package com.drarorel.tika.asp.words.internal;

final class DoctypeDeclarationNode extends DomNode implements XmlLeafNode {

	public DoctypeDeclarationNode(DoctypeInfo info) {
		super(info);
	}
}
