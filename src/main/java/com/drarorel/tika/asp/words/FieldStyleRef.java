/*
 * Computes a style-reference field. It queues a list-label update, searches for a paragraph range
 * in the named style, and then picks one output form from the switches. The switches are tested in
 * a fixed order, so when several are present the first match wins: \n, \s, \r, \w, then \p outside
 * a table, and otherwise the text of the found range. The numbering forms come from FieldRef
 * helpers; the text form is trimmed and may gain a paragraph break.
 */
package com.drarorel.tika.asp.words;

public class FieldStyleRef extends Field implements SwitchedField
{
	@Override
	final int getFieldKind()
	{
		return 2;
	}

	@Override
	final FieldCommand createResult() throws Exception
	{
		String styleName;
		// An empty style name fails before any list-label update or style search is started.
		if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(styleName = this.getStyleName()))
			return new TextWriteCommand(this, "Error! No style name given.");
		else {
			FieldUpdater context = this.getFieldContext();
			FieldStyleRef field = this;
			// The update is queued on pass 2 before the search runs, even when the result later
			// turns out to be an error or plain text.
			context.applyTaskAtPass(new ListLabelsUpdate(this.getStart().getMainDocument()), 2);
			ParagraphRange range;
			if ((range = FieldStyleSearcher.search(this, styleName)) == null)
				return new TextWriteCommand(this, "Error! No text of specified style in document.");
			else if (this.getInsertParagraphNumber()) {
				String text = FieldRef.buildNumberFromParagraph(range.getParagraph(), this.getSuppressNonDelimiters());
				return new TextFieldCommand(this, text);
			} else if (this.usesSeparatorInNumber()) {
				String text = FieldRef.getParagraphLabelText(range.getParagraph());
				return new TextFieldCommand(this, text);
			} else if (this.getInsertParagraphNumberInRelativeContext()) {
				String text = FieldRef.buildNumberText(range.getParagraph(), this.getStart().getParentParagraph(), this.getSuppressNonDelimiters(), null);
				return new TextFieldCommand(this, text);
			} else if (this.getInsertParagraphNumberInFullContext()) {
				String text = FieldRef.buildNumberFromListLabel(range.getParagraph(), this.getSuppressNonDelimiters(), null);
				return new TextFieldCommand(this, text);
			} else if (this.getInsertRelativePosition() && !this.isInsideTable()) {
				String position = range.isForward() ? "below" : "above";
				return new TextFieldCommand(this, position);
			} else {
				String styleText = getStyleText(range);
				return new TextFieldCommand(this, styleText, 1);
			}
		}
	}

	// Text of the found range, cut to 256 characters.
	private static String getStyleText(ParagraphRange range) {
		String text = "";
		int textLength = 0;
		ExportFlags flags;
		(flags = new ExportFlags()).setKeepFieldCodes(true);
		flags.setIncludeHidden(false);
		// min and max order the run indexes because the range may store its two ends in either
		// order.
		if (range.isValid()) {
			int first = Math.min(range.getStartIndex(), range.getEndIndex());
			int last = Math.max(range.getStartIndex(), range.getEndIndex());
			// Text is extracted with field codes kept and hidden text left out, then normalized
			// before the 256-character cut.
			if ((text = com.drarorel.tika.asp.words.internal.MessageFormatter.normalize(TextExtractor.extractTextWithOptions(range.getParagraph().getRuns().get(first), true, range.getParagraph().getRuns().get(last), true, flags))).length() > 256) {
				text = text.substring(0, 256);
			}

			textLength = text.length();
		}

		// The break is added only when the range is inclusive and the text is under 256
		// characters: text cut to 256 stays at 256, while 40 becomes 41. An invalid range leaves
		// length 0, so the result is either the break alone or empty text.
		if (textLength < 256 && range.isInclusive()) {
			text = com.drarorel.tika.asp.words.internal.MessageFormatter.concat(text, ControlChar.PARAGRAPH_BREAK);
		}

		return text;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName)
	{
        // All seven switches in the table map to 1; a name at any other position gives 0.
        switch (switchNames.indexOf(switchName)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return 1;
            default:
                return 0;
        }
    }

	public String getStyleName() throws Exception {
		return this.getFieldCodeInfo().resolveName(0);
	}

	public void setStyleName(String value) throws Exception {
		this.getFieldCodeInfo().setArgumentAt(0, value);
	}

	public boolean getSearchFromBottom() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\l");
	}

	public void setSearchFromBottom(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\l", value);
	}

	public boolean getInsertParagraphNumber() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\n");
	}

	public void setInsertParagraphNumber(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\n", value);
	}

	public boolean getInsertRelativePosition() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\p");
	}

	public void setInsertRelativePosition(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\p", value);
	}

	public boolean getInsertParagraphNumberInRelativeContext() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\r");
	}

	public void setInsertParagraphNumberInRelativeContext(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\r", value);
	}

	public boolean getSuppressNonDelimiters() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\t");
	}

	public void setSuppressNonDelimiters(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\t", value);
	}

	public boolean getInsertParagraphNumberInFullContext() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\w");
	}

	public void setInsertParagraphNumberInFullContext(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\w", value);
	}

	/**
	 * \s is the only switch here without public accessors; in createResult it selects the plain
	 * paragraph-label text.
	 */
	private boolean usesSeparatorInNumber() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\s");
	}

	private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable("\\l", "\\n", "\\s", "\\p", "\\r", "\\t", "\\w");
}
