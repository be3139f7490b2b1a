/*
 * Holds one argument of a field code: its node range, the enclosing outer range, and text and run
 * values that are read lazily and cached. getText and ensureValue fill the caches from
 * FieldCodeTokenizer on first use, and the processed getters pass them through TextEscapeProcessor
 * together with the current range. execute drops both caches and, when the range ends at a field
 * end that has a separator, moves the range onto that field's result area, so later reads come
 * from the result instead of the code.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

class ArgumentEntry implements ExprHolder, FieldVisitor {
	private boolean hasIdentifier;
	private CursorRange range;
	private CursorRange outerRange;
	private Field field;
	private String text;
	private ImmutableText value;

	ArgumentEntry(Field aField, String aText, ImmutableText aVal, CursorRange aRg, CursorRange aOuterRg) {
		field = aField;
		text = aText;
		value = aVal;
		range = aRg;
		outerRange = aOuterRg;
		// Computed once from the constructor text; it is not recomputed when execute clears the
		// text or moves the range.
		hasIdentifier = FieldCodeTokenizer.startsWithIdentifier(aText);
	}

	final String getProcessedText(boolean aResolveReference) {
		return TextEscapeProcessor.processText(getText(), range, aResolveReference);
	}

	final ImmutableText getProcessedValue(boolean aResolveReference) {
		ImmutableText aVal = ensureValue();
		TextFactory aTf = TextFactory.INSTANCE;
		return (ImmutableText) TextEscapeProcessor.processTextSource(aVal, aTf, range, aResolveReference);
	}

	final boolean containsFieldStart() {
		for (Node aNode : range) {
			if (aNode.getNodeType() == NodeType.FIELD_START) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final Value getValue() {
		return new StringResult(getProcessedText(true));
	}

	@Override
	public final CursorRange getRange() {
		return range;
	}

	@Override
	public final void execute() throws Exception {
		// Clearing both caches first makes the next getText or ensureValue reread from the
		// narrowed range, and makes isPending true again.
		text = null;
		value = null;
		narrowToResult();
	}

	private void narrowToResult() throws Exception {
		// Each early return leaves the range unchanged: an empty range, a range not ending on a
		// field end, or a field with no separator.
		if (!range.isStartBeforeEnd())
			return;
		if (range.getEndPosition().getNode().getNodeType() != NodeType.FIELD_END)
			return;
		FieldEnd aEnd = (FieldEnd) range.getEndPosition().getNode();
		if (!aEnd.hasSeparator())
			return;
		CursorRange aResultRg = aEnd.getField().getAreaRange(1);
		range = aResultRg;
	}

	final void ensureText() {
		if (text == null) {
			text = FieldCodeTokenizer.readText(this);
		}
	}

	final String getText() {
		ensureText();
		return text;
	}

	final ImmutableText ensureValue() {
		if (value == null) {
			value = FieldCodeTokenizer.readRuns(this);
		}
		return value;
	}

	/**
	 * An argument whose range is not simple text, for example one holding a nested field.
	 */
	final boolean isRangeArgument() {
		return !isSimple();
	}

	/**
	 * An argument whose text is empty or only white space.
	 */
	final boolean isBlankArgument() {
		return MessageFormatter.isBlank(getText());
	}

	/**
	 * True until the text or the value of the argument has been read.
	 */
	final boolean isPending() {
		return text == null && value == null;
	}

	final boolean isIdentifier() {
		return hasIdentifier;
	}

	final boolean isSimple() {
		return FieldTypes.isSimpleRange(range);
	}

	final Field getField() {
		return field;
	}

	final CursorRange getOuterRange() {
		return outerRange;
	}

	/**
	 * The cached text and value are carried over, so the copy reports the old text for its new
	 * range until its caches are cleared.
	 */
	final ArgumentEntry withRange(CursorRange aRange) {
		return new ArgumentEntry(field, text, value, aRange, outerRange);
	}
}
