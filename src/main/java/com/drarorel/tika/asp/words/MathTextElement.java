package com.drarorel.tika.asp.words;

/**
 * Leaf element backed by an EmptyOfficeMath. It rejects children, so layout never recurses below
 * it.
 */
final class MathTextElement extends MathNode {
	MathTextElement(MathContext context) {
		super(context, new EmptyOfficeMath());
	}

	@Override
	final void addChild(MathNode child) {
		throw new UnsupportedOperationException("Text element cannot have children.");
	}

	@Override
	protected final void layoutChildren() {
		// a text element has no children to lay out
	}

	@Override
	final boolean isStretchable() {
		return false;
	}
}
