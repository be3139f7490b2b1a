/*
 * Table-row node whose visit wraps its children's visits in visitRowStart and visitRowEnd.
 */
package com.drarorel.tika.asp.words.internal;

public final class Row extends CompositeNode {

	@Override
	public final void accept(NodeVisitor nodeVisitor) {
		nodeVisitor.visitRowStart();
		super.accept(nodeVisitor);
		nodeVisitor.visitRowEnd();
	}

}
