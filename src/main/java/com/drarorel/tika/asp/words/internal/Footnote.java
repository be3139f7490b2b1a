/*
 * Footnote node whose visit wraps its children's visits in visitFootnoteStart and
 * visitFootnoteEnd.
 */
package com.drarorel.tika.asp.words.internal;

public final class Footnote extends CompositeNode {

	@Override
	public final void accept(NodeVisitor nodeVisitor) {
		nodeVisitor.visitFootnoteStart();
		super.accept(nodeVisitor);
		nodeVisitor.visitFootnoteEnd();
	}

}
