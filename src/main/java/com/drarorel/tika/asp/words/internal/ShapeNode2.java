/*
 * Shape node whose visit wraps its children's visits in visitShapeStart and visitShapeEnd.
 */
package com.drarorel.tika.asp.words.internal;

public final class ShapeNode2 extends CompositeNode {

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitShapeStart();
		super.accept(visitor);
		visitor.visitShapeEnd();
	}

}
