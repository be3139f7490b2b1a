/*
 * Carries the settings for a find-and-replace run: direction, matching flags, the ignore and
 * legacy flags, a replacing callback, and formatting to apply. Each other constructor chains to
 * the no-argument one, so the attribute collections and their Font and ParagraphFormat wrappers
 * exist before direction or callback is set. Boolean options start false and the callback starts
 * null.
 */
package com.drarorel.tika.asp.words;

public class FindReplaceOptions {
	private int direction;
	private Font applyFont;
	private ParagraphFormat applyParagraphFormat;
	private RunAttrCollection fontOptions;
	private ParagraphAttrCollection paragraphOptions;
	private boolean matchCase;
	private boolean findWholeWordsOnly;
	private IReplacingCallback replacingCallback;
	private boolean useLegacyOrder;
	private boolean ignoreDeleted;
	private boolean ignoreInserted;
	private boolean ignoreFields;
	private boolean useSubstitutions;
	private boolean legacyMode;

	public FindReplaceOptions() {
		// Starts as FORWARD. No constructor or setter checks direction against the
		// FindReplaceDirection values.
		this.direction = 0;
		this.fontOptions = new RunAttrCollection();
		this.paragraphOptions = new ParagraphAttrCollection();
		// The Font and ParagraphFormat handed out by the apply getters are built over fontOptions
		// and paragraphOptions, which getFontOptions and getParagraphOptions expose to package
		// code.
		this.applyFont = new Font(this.fontOptions, null);
		this.applyParagraphFormat = new ParagraphFormat(this.paragraphOptions,
				null);
	}

	public FindReplaceOptions(int direction) {
		this();
		this.direction = direction;
	}

	public FindReplaceOptions(IReplacingCallback replacingCallback) {
		this();
		this.setReplacingCallback(replacingCallback);
	}

	public FindReplaceOptions(int direction,
			IReplacingCallback replacingCallback) {
		this();
		this.direction = direction;
		this.setReplacingCallback(replacingCallback);
	}

	public Font getApplyFont() {
		// Returns the same instance on every call, so repeated calls share one Font.
		return this.applyFont;
	}

	public ParagraphFormat getApplyParagraphFormat() {
		return this.applyParagraphFormat;
	}

	public int getDirection() {
		return this.direction;
	}

	public void setDirection(int value) {
		this.direction = value;
	}

	public boolean getMatchCase() {
		return this.matchCase;
	}

	public void setMatchCase(boolean value) {
		this.matchCase = value;
	}

	public boolean getFindWholeWordsOnly() {
		return this.findWholeWordsOnly;
	}

	public void setFindWholeWordsOnly(boolean value) {
		this.findWholeWordsOnly = value;
	}

	public IReplacingCallback getReplacingCallback() {
		return this.replacingCallback;
	}

	public void setReplacingCallback(IReplacingCallback value) {
		// May be null; nothing here checks it.
		this.replacingCallback = value;
	}

	public boolean getUseLegacyOrder() {
		return this.useLegacyOrder;
	}

	public void setUseLegacyOrder(boolean value) {
		this.useLegacyOrder = value;
	}

	public boolean getIgnoreDeleted() {
		return this.ignoreDeleted;
	}

	public void setIgnoreDeleted(boolean value) {
		this.ignoreDeleted = value;
	}

	public boolean getIgnoreInserted() {
		return this.ignoreInserted;
	}

	public void setIgnoreInserted(boolean value) {
		this.ignoreInserted = value;
	}

	public boolean getIgnoreFields() {
		return this.ignoreFields;
	}

	public void setIgnoreFields(boolean value) {
		this.ignoreFields = value;
	}

	public boolean getUseSubstitutions() {
		return this.useSubstitutions;
	}

	public void setUseSubstitutions(boolean value) {
		this.useSubstitutions = value;
	}

	public boolean getLegacyMode() {
		return this.legacyMode;
	}

	public void setLegacyMode(boolean value) {
		this.legacyMode = value;
	}

	final RunAttrCollection getFontOptions() {
		// Returns the stored collection itself, not a new one.
		return this.fontOptions;
	}

	final ParagraphAttrCollection getParagraphOptions() {
		return this.paragraphOptions;
	}
}
