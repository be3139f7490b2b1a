/*
 * Table node whose visit wraps its children's visits in visitTableStart and visitTableEnd.
 */
package com.drarorel.tika.asp.words.internal;

public final class Table extends CompositeNode {

	@Override
	public final void accept(NodeVisitor nodeVisitor) {
		nodeVisitor.visitTableStart();
		super.accept(nodeVisitor);
		nodeVisitor.visitTableEnd();
	}

}
