/*
 * Root node whose visit emits visitDocumentStart, then each child's visit in order, then
 * visitDocumentEnd.
 */
package com.drarorel.tika.asp.words.internal;

public final class DocumentNode extends CompositeNode {

	@Override
	public final void accept(NodeVisitor nodeVisitor) {
		nodeVisitor.visitDocumentStart();
		super.accept(nodeVisitor);
		nodeVisitor.visitDocumentEnd();
	}

}
