/*
 * Rewrites a field's result. A builder on the field's document is moved to the field end and
 * copies the run formatting of the first run after the start whose flagged state matches the
 * start's. It then inserts the stored value. A plain string is wrapped as plain text with its flag
 * false. Only the constructor taking an int sets formatFlags, which otherwise stays 0 and is still
 * passed to setParagraphBreakMode.
 */
package com.drarorel.tika.asp.words;


final class FieldResultSetter extends FieldResultCommand {
	FieldResultSetter(Field field, String value) {
		this(field, value, true);
	}

	FieldResultSetter(Field field, String value, boolean isPlainOnly) {
		this(field, new ValueFlagPair(ImmutableText.ofPlain(value), false), isPlainOnly);
	}

	FieldResultSetter(Field field, ValueFlagPair value) {
		this(field, value, true);
	}

	FieldResultSetter(Field field, ValueFlagPair value, int options) {
		this(field, value, true);
		formatFlags = options;
	}

	private FieldResultSetter(Field field, ValueFlagPair value, boolean isPlainOnly) {
		super(field, isPlainOnly);
		resultFormat = value;
	}

	@Override
	protected final void executeOperation() throws Exception {
		Field field = getField();
		Document document = field.getStart().getMainDocument();
		DocumentBuilder builder = new DocumentBuilder(document);

		builder.setParagraphBreakMode(formatFlags);

		findNextInline(builder, getField().getEnd(), getField().getStart());
		FieldTextInserter.insertFieldValue(getField(), builder, resultFormat);
	}

	private void findNextInline(DocumentBuilder builder, Node endNode, FieldStart start) {
		builder.moveTo(endNode);
		// The run whose formatting is copied must give the same matchesField answer as the field
		// start.
		boolean isNotSeparator = matchesField(start);

		Node curNode = start;
		Inline inline = null;
		do {
			curNode = curNode.getNextSibling();
		} while (((inline = com.drarorel.tika.asp.words.internal.NodeUtils.asType(curNode, Inline.class)) == null || curNode.getNodeType() != NodeType.RUN
				|| matchesField(inline) != isNotSeparator)
				&& curNode != null && curNode != endNode);

		// If the scan runs out of siblings or reaches the end node, no run formatting is copied.
		if (inline != null && curNode != endNode) {
			builder.setRunAttrs(inline.getRunProperties(), true);
		}
	}

	private boolean matchesField(Inline inline) {
		// A field being updated by an updater asks the update's cache, which keeps the first
		// answer for each inline.
		return getField().hasOwner()
				? getField().getFieldContext().getLayout().isFlagged(inline)
				: inline.isDeletedOrHidden();
	}

	private ValueFlagPair resultFormat;
	private int formatFlags;
}
