/*
 * Container node whose visit wraps its children's visits in visitCommentStart and visitCommentEnd.
 */
package com.drarorel.tika.asp.words.internal;

public final class CommentNode extends CompositeNode {

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitCommentStart();
		super.accept(visitor);
		visitor.visitCommentEnd();
	}

}
