/*
 * Base for tree nodes that own an ordered child list: accept visits each child in list order, and
 * both add methods make this node the child's parent before storing it.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public abstract class CompositeNode implements Collector {

	@Override
	public void accept(NodeVisitor visitor) {
		for (Collector children : children) {
			children.accept(visitor);
		}
	}

	// The new child is placed at the given index in the list.
	public final void insertChild(int index, Collector newChild) {
		// The parent is set first, so it stays set even if add then throws for an index outside 0
		// to size.
		newChild.setParent(this);
		children.add(index,newChild);
	}

	public final int appendChild(Collector newChild) {
		newChild.setParent(this);
		NodeUtils.addItem(children, newChild);
		return children.size() - 1;
	}

	public final Collector getParent() {
		return parent;
	}

	@Override
	public final void setParent(Collector parent) {
		this.parent = parent;
	}

	private ArrayList<Collector> children;
	private Collector parent;

	public CompositeNode() {
		children = new ArrayList<Collector>();
	}
}
