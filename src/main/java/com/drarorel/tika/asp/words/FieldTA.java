/*
 * Exposes the switches of this field through paired getters and setters. The flag switches \b and
 * \i report only their presence, while \c, \l, \r and \s return their raw text. The setters store
 * \c as an integer switch and the other three as text. Two package-level helpers report whether \r
 * is present and return the \l value as a CursorRange.
 */
package com.drarorel.tika.asp.words;

public class FieldTA extends Field implements SwitchedField
{
	public boolean isBold() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\b");
	}

	public void isBold(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\b", value);
	}

	/**
	 * \c is written through setIntegerSwitch but read back as plain text, not as a number.
	 */
	public String getEntryCategory() throws Exception {
		FieldCodeInfo info = this.getFieldCodeInfo();
		String switchName = "\\c";
		FieldCodeInfo info1 = info;
		return info.getText(switchName, false);
	}

	public void setEntryCategory(String value) throws Exception {
		this.getFieldCodeInfo().setIntegerSwitch("\\c", value);
	}

	public boolean isItalic() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\i");
	}

	public void isItalic(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\i", value);
	}

	public String getLongCitation() throws Exception {
		FieldCodeInfo info = this.getFieldCodeInfo();
		String switchName = "\\l";
		FieldCodeInfo info1 = info;
		return info.getText(switchName, false);
	}

	public void setLongCitation(String value) throws Exception {
		this.getFieldCodeInfo().setText("\\l", value);
	}

	public String getPageRangeBookmarkName() throws Exception {
		FieldCodeInfo info = this.getFieldCodeInfo();
		String switchName = "\\r";
		FieldCodeInfo info1 = info;
		return info.getText(switchName, false);
	}

	public void setPageRangeBookmarkName(String value) throws Exception {
		this.getFieldCodeInfo().setText("\\r", value);
	}

	final boolean hasPageRangeSwitch() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\r");
	}

	public String getShortCitation() throws Exception {
		FieldCodeInfo info = this.getFieldCodeInfo();
		String switchName = "\\s";
		FieldCodeInfo info1 = info;
		return info.getText(switchName, false);
	}

	public void setShortCitation(String value) throws Exception {
		this.getFieldCodeInfo().setText("\\s", value);
	}

	/**
	 * Unlike getLongCitation, this returns the \l argument as a CursorRange from the field code
	 * rather than as a string.
	 */
	final CursorRange getLongCitationValue() throws Exception {
		return this.getFieldCodeInfo().getRange("\\l");
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName) {
		// \b and \i give 1; \c, \l, \r and \s give 2; other positions give 0, matching the flag
		// and value accessors above.
		switch(switchNames.indexOf(switchName)) {
		case 0:
		case 1:
			return 1;
		case 2:
		case 3:
		case 4:
		case 5:
			return 2;
		default:
			return 0;
		}
	}

	private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable("\\b", "\\i", "\\c", "\\l", "\\r", "\\s");
}
