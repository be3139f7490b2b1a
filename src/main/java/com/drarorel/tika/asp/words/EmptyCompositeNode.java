/*
 * A SYSTEM composite node that rejects every child. Its accept and visit hooks only return true or
 * 1, so a traversal passes straight over it.
 */
package com.drarorel.tika.asp.words;

final class EmptyCompositeNode extends CompositeNode {
	@Override
	public final int getNodeType() {
		return NodeType.SYSTEM;
	}

	@Override
	public final boolean accept(DocumentVisitor visitor) {
		return true;
	}

	@Override
	final int visitStart(DocumentVisitor visitor) {
		return 1;
	}

	@Override
	final int visitEnd(DocumentVisitor visitor) {
		return 1;
	}

	@Override
	final boolean isValidChild(Node node) {
		return false;
	}
}
