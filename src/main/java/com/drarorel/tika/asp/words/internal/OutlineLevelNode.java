/*
 * Node tagged with an outline level number; its visit passes the node to visitOutlineLevel before
 * the children and calls endOutlineLevel after them.
 */
package com.drarorel.tika.asp.words.internal;

public final class OutlineLevelNode extends CompositeNode {

	public OutlineLevelNode(int outlineLevel) {
		this.outlineLevel = outlineLevel;
	}

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitOutlineLevel(this);
		super.accept(visitor);
		visitor.endOutlineLevel();
	}

	public final int getOutlineLevel() {
		return outlineLevel;
	}

	private int outlineLevel;

}
