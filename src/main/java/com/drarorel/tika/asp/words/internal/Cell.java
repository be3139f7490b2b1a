/*
 * Table-cell node whose visit wraps its children's visits in visitCellStart and visitCellEnd.
 */
package com.drarorel.tika.asp.words.internal;

public final class Cell extends CompositeNode {

	@Override
	public final void accept(NodeVisitor nodeVisitor) {
		nodeVisitor.visitCellStart();
		super.accept(nodeVisitor);
		nodeVisitor.visitCellEnd();
	}

}
