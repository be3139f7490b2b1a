/*
 * Leaf node holding one int: unlike CompositeNode it has no children, so its visit is a single
 * visitIndex call, and it keeps its own parent reference.
 */
package com.drarorel.tika.asp.words.internal;

public final class IndexNode implements Collector {

	public IndexNode(int value) {
		this.value = value;
	}

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitIndex(this);
	}

	public final int getValue() {
		return value;
	}

	public final Collector getParent() {
		return parent;
	}

	@Override
	public final void setParent(Collector parent) {
		this.parent = parent;
	}

	private int value;
	private Collector parent;

}
