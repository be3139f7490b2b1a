/*
 * Node carrying a string value; its visit passes the node to visitStringNode, visits its children,
 * then calls endStringNode.
 */
package com.drarorel.tika.asp.words.internal;

public final class StringNode extends CompositeNode {

	public StringNode(String value) {
		this.value = value;
	}

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitStringNode(this);
		super.accept(visitor);
		visitor.endStringNode();
	}

	public final String getValue() {
		return value;
	}

	private String value;
}
