/*
 * Node holding a field's index, layout bounds and string value; its visit passes the node itself
 * to visitField before the children and calls endField after them, so a visitor can track which
 * fields enclose the current position.
 */
package com.drarorel.tika.asp.words.internal;

public class FieldNode extends CompositeNode {

	public FieldNode(int index, LayoutBounds bounds, String value) {
		this.index = index;
		this.bounds = bounds;
		this.value = value;
	}

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitField(this);
		super.accept(visitor);
		visitor.endField();
	}

	public final int getIndex() {
		return index;
	}

	public final LayoutBounds getBounds() {
		return bounds;
	}

	public final String getValue() {
		return value;
	}

	private int index;
	private LayoutBounds bounds;
	private String value;

}
