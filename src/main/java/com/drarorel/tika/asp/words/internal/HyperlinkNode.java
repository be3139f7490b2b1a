/*
 * Hyperlink node whose visit wraps its children's visits in visitHyperlinkStart and
 * visitHyperlinkEnd.
 */
package com.drarorel.tika.asp.words.internal;

public final class HyperlinkNode extends CompositeNode {

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitHyperlinkStart();
		super.accept(visitor);
		visitor.visitHyperlinkEnd();
	}

}
