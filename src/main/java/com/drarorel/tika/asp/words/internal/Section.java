/*
 * Section node whose visit wraps its children's visits in visitSectionStart and visitSectionEnd.
 */
package com.drarorel.tika.asp.words.internal;

public final class Section extends CompositeNode {

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitSectionStart();
		super.accept(visitor);
		visitor.visitSectionEnd();
	}

}
