/*
 * Paragraph node whose visit wraps its children's visits in visitParagraphStart and
 * visitParagraphEnd.
 */
package com.drarorel.tika.asp.words.internal;

public final class Paragraph3 extends CompositeNode {

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitParagraphStart();
		super.accept(visitor);
		visitor.visitParagraphEnd();
	}

}
