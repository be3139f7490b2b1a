package com.drarorel.tika.asp.words.internal;

public final class PassThroughNode extends CompositeNode
{
	/**
	 * Emits no callbacks of its own. The visitor sees only the children.
	 */
	@Override
	public final void accept(NodeVisitor visitor) {
		super.accept(visitor);
	}
}
