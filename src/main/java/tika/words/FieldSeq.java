/*
 * Validates a sequence field and then leaves the numbering to a queued task on the field updater.
 * buildResult rejects, in order, a field that fails the location check (unless \c is set), one
 * with no identifier, and one whose named bookmark the updater cannot find. It also returns empty
 * text for \h when no general format is set. Otherwise it adds a one-time FieldEvaluator task and
 * returns what the field tree's clearFieldResults gives for this field.
 */
package tika.words;

import tika.words.internal.FieldValueCell;
import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

/**
 * Represents a sequence field. This field increments and inserts sequence
 * numbers and optionally restarts the count at a heading level.
 */
public class FieldSeq extends Field implements SwitchedField {
	/** @category 非公开成员 */
	@Override
	final FieldResult buildResult() throws Exception {
		// The order of these checks decides which error text appears when several of them fail.
		if (isOutsideMainDocument())
			return new TextField(this, "Error! Main Document Only.");
		if (hasNoSequenceIdentifier())
			return new TextField(this, "Error! No sequence specified.");
		// This check only applies when argument 1 names a bookmark; a missing name passes.
		if (isBookmarkUndefined(getUpdater()))
			return new TextField(this, "Error! Bookmark not defined.");
		// \h gives empty text only when no general formats are set; with a format, processing
		// continues.
		if (hasHiddenSwitch() && getFormat().getGeneralFormats().getFormatCount() == 0)
			return new StaticFieldResult(this, "");

		// The number is not worked out here; the queued task evaluates this field later through
		// the updater.
		OnceTask task = new OnceTask(getUpdater(), new FieldEvaluator(this));
		getUpdater().addTask(task);
		ResultValue resultValue = getUpdater().getFieldTree().clearFieldResults(this);
		return new StaticFieldResult(this, resultValue);
	}

	/** @category 非公开成员 */
	final boolean isInvalid(FieldUpdater resolver) throws Exception {
		// Repeats the three error checks against the given resolver, but omits the \h check.
		return isOutsideMainDocument() || hasNoSequenceIdentifier() || isBookmarkUndefined(resolver);
	}

	/** @category 非公开成员 */
	private boolean isBookmarkUndefined(FieldUpdater resolver) throws Exception {
		return StringUtil.hasText(getBookmarkName()) && resolver.getBookmark(getBookmarkName()) == null;
	}

	/** @category 非公开成员 */
	private boolean isOutsideMainDocument() throws Exception {
		// \c exempts the field from the location check.
		return getStart().getAncestor(3) == null && !hasCountSwitch();
	}

	/** @category 非公开成员 */
	private boolean hasNoSequenceIdentifier() throws Exception {
		return !StringUtil.hasText(getSequenceIdentifier());
	}

	public String getSequenceIdentifier() throws Exception {
		return getParsedCode().lookupName(0);
	}

	public void setSequenceIdentifier(String value) throws Exception {
		getParsedCode().setArgument(0, value);
	}

	public String getBookmarkName() throws Exception {
		return getParsedCode().lookupName(1);
	}

	public void setBookmarkName(String value) throws Exception {
		getParsedCode().setArgument(1, value);
	}

	final boolean hasCountSwitch() throws Exception {
		return getParsedCode().isKnown("\\c");
	}

	final boolean hasHiddenSwitch() throws Exception {
		return getParsedCode().isKnown("\\h");
	}

	public boolean getInsertNextNumber() throws Exception {
		return getParsedCode().isKnown("\\n");
	}

	public void setInsertNextNumber(boolean value) throws Exception {
		getParsedCode().setSwitch("\\n", value);
	}

	public String getResetNumber() throws Exception {
		return getParsedCode().getSwitchValue("\\r", false);
	}

	public void setResetNumber(String value) throws Exception {
		// The \r and \s setters store integer switch values, while their getters return the raw
		// string.
		getParsedCode().setIntSwitchValue("\\r", value);
	}

	final boolean isResetNumberSet() throws Exception {
		return getParsedCode().isKnown("\\r");
	}

	final FieldValueCell getResetNumberOption() throws Exception {
		return getParsedCode().getSwitchAsCell("\\r");
	}

	public String getResetHeadingLevel() throws Exception {
		return getParsedCode().getSwitchValue("\\s", false);
	}

	public void setResetHeadingLevel(String value) throws Exception {
		getParsedCode().setIntSwitchValue("\\s", value);
	}

	final boolean isResetHeadingLevelSet() throws Exception {
		return getParsedCode().isKnown("\\s");
	}

	final FieldValueCell getResetHeadingLevelOption() throws Exception {
		return getParsedCode().getSwitchAsCell("\\s");
	}

	/** @category 非公开成员 */
	@ReservedForInternalUse
	@Deprecated
	@Override
	public int getSwitchType(String switchName) {
		// \c, \h and \n give 1, \r and \s give 2 since they carry values, and any other index
		// gives 0.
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

	/** @category 非公开成员 */
	private static final KeywordTable switchNames = new KeywordTable(new String[] { "\\c", "\\h", "\\n", "\\r", "\\s" });
}
