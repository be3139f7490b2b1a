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

	/**
	 * Fills the map with the field code of each shape this node holds: a shape's place is marked
	 * by an IndexNode carrying its id, and the code is the value of the innermost field around it.
	 */
	public final void setFieldCodes(final FieldCodeMap fieldCodes) {
		final java.util.ArrayDeque<FieldNode> openFields = new java.util.ArrayDeque<FieldNode>();
		super.accept(new NodeVisitor() {
			@Override
			public void visitField(FieldNode node) {
				openFields.push(node);
			}

			@Override
			public void endField() {
				openFields.pop();
			}

			@Override
			public void visitIndex(IndexNode node) {
				if (!openFields.isEmpty())
					fieldCodes.put(node.getValue(), openFields.peek().getValue());
			}
		});
	}
}
