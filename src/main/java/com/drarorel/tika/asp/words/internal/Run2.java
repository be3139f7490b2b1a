/*
 * Run node whose visit wraps its children's visits in visitRunStart and visitRunEnd.
 */
package com.drarorel.tika.asp.words.internal;

public final class Run2 extends CompositeNode {

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitRunStart();
		super.accept(visitor);
		visitor.visitRunEnd();
	}

}
