/*
 * Tree node carrying a fixed boolean; its visit brackets the children between visitBooleanNode,
 * which receives the node, and endBooleanNode.
 */
package com.drarorel.tika.asp.words.internal;

public final class BooleanNode extends CompositeNode {

	public BooleanNode(boolean value) {
		this.value = value;
	}

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitBooleanNode(this);
		super.accept(visitor);
		visitor.endBooleanNode();
	}

	public final boolean getValue() {
		return value;
	}

	private boolean value;

}
