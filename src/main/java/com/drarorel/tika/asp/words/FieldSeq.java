/*
 * Computes the result of a sequence field and exposes its field-code arguments and switches.
 * createResult checks three cases in order, each giving its own error text: a start outside any
 * body without \c, a missing sequence identifier, and a named bookmark the updater cannot find. A
 * \h switch with no general formats yields empty text. Otherwise it queues a deferred task on the
 * field updater and then asks the updater's context for the nested result. isInvalid repeats the
 * three checks against an updater the caller supplies.
 */
package com.drarorel.tika.asp.words;

public class FieldSeq extends Field implements SwitchedField
{
	@Override
	final FieldCommand createResult() throws Exception
	{
		// Every error branch returns before the task is queued, so an invalid field never adds a
		// deferred task to the updater.
		if (this.isOutsideMainDocument()) {
			return new TextWriteCommand(this, "Error! Main Document Only.");
		} else if (this.hasNoSequenceIdentifier()) {
			return new TextWriteCommand(this, "Error! No sequence specified.");
		} else if (this.isBookmarkUndefined(this.getFieldContext())) {
			return new TextWriteCommand(this, "Error! Bookmark not defined.");
		} else if (this.hasHideSwitch() && this.getFormat().getGeneralFormats().getCount() == 0) {
			return new TextFieldCommand(this, "");
		} else {
			DeferredAddTask task = new DeferredAddTask(this.getFieldContext(), new FieldResultResolver(this));
			this.getFieldContext().applyTask(task);
			Value result = this.getFieldContext().getFieldContext().processNestedResult(this);
			return new TextFieldCommand(this, result);
		}
	}

	/**
	 * Same three checks as createResult, but against the given updater; keep the two in
	 * step.
	 */
	final boolean isInvalid(FieldUpdater updater) throws Exception
	{
		return this.isOutsideMainDocument() || this.hasNoSequenceIdentifier() || this.isBookmarkUndefined(updater);
	}

	private boolean isBookmarkUndefined(FieldUpdater updater) throws Exception {
		FieldSeq seq = this;
		// When isNotEmpty rejects the name, no bookmark was requested and the check passes;
		// otherwise the name must resolve through the given updater.
		if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(this.getBookmarkName()))
			return false;
		else
			return updater.getBookmark(this.getBookmarkName()) == null;
	}

	private boolean isOutsideMainDocument() throws Exception {
		// A start with no BODY ancestor lies outside the main text, but the \c switch lifts this
		// restriction.
		return this.getStart().getAncestor(NodeType.BODY) == null && !this.hasCaptionSwitch();
	}

	private boolean hasNoSequenceIdentifier() throws Exception {
		return !com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(this.getSequenceIdentifier());
	}

	/**
	 * Argument 0 holds the sequence identifier and argument 1 the bookmark name; the getters
	 * resolve and the setters write at those same positions.
	 */
	public String getSequenceIdentifier() throws Exception {
		return this.getFieldCodeInfo().resolveName(0);
	}

	public void setSequenceIdentifier(String value) throws Exception {
		this.getFieldCodeInfo().setArgumentAt(0, value);
	}

	public String getBookmarkName() throws Exception {
		return this.getFieldCodeInfo().resolveName(1);
	}

	public void setBookmarkName(String value) throws Exception {
		this.getFieldCodeInfo().setArgumentAt(1, value);
	}

	final boolean hasCaptionSwitch() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\c");
	}

	final boolean hasHideSwitch() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\h");
	}

	public boolean getInsertNextNumber() throws Exception
	{
		return this.getFieldCodeInfo().isKnown("\\n");
	}

	public void setInsertNextNumber(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\n", value);
	}

	/**
	 * Returns the raw text after \r, not a parsed number; getResetNumberOperand gives the parsed
	 * value object, and setResetNumber stores the switch as an integer.
	 */
	public String getResetNumber() throws Exception {
		FieldCodeInfo info = this.getFieldCodeInfo();
		String switchName = "\\r";
		FieldCodeInfo info1 = info;
		return info.getText(switchName, false);
	}

	public void setResetNumber(String value) throws Exception {
		this.getFieldCodeInfo().setIntegerSwitch("\\r", value);
	}

	final boolean hasResetNumber() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\r");
	}

	final com.drarorel.tika.asp.words.internal.IntValue getResetNumberOperand() throws Exception {
		return this.getFieldCodeInfo().getValueObject("\\r");
	}

	/**
	 * Same pattern as the reset number, applied to the \s switch.
	 */
	public String getResetHeadingLevel() throws Exception {
		FieldCodeInfo info = this.getFieldCodeInfo();
		String switchName = "\\s";
		FieldCodeInfo info1 = info;
		return info.getText(switchName, false);
	}

	public void setResetHeadingLevel(String value) throws Exception {
		this.getFieldCodeInfo().setIntegerSwitch("\\s", value);
	}

	final boolean hasResetHeadingLevel() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\s");
	}

	final com.drarorel.tika.asp.words.internal.IntValue getResetHeadingLevelOperand() throws Exception {
		return this.getFieldCodeInfo().getValueObject("\\s");
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName) {
        // The position in switchNames decides the type: \c, \h and \n give 1, \r and \s give 2,
        // and anything else gives 0.
        switch (switchNames.indexOf(switchName)) {
            case 0:
            case 1:
            case 2:
                return 1;
            case 3:
            case 4:
                return 2;
            default:
                return 0;
        }
    }

	private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable("\\c", "\\h", "\\n", "\\r", "\\s");
}
