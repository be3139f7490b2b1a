/*
 * Builds the display of a symbol field as a one-run paragraph whose text comes from the character
 * code in argument 0. The run and the paragraph take deep clones of the formatting of the first
 * inline in the field's area, if one exists. The \f and \s switches then override the font name
 * and size. The code is parsed as hex when it starts with 0x or 0X and as decimal otherwise; the
 * remaining switches only report or set flags.
 */
package com.drarorel.tika.asp.words;

public class FieldSymbol extends Field implements SwitchedField
{
	@Override
	final CursorRange getDisplayRange() throws Exception
	{
        Inline inline = this.findSymbolInline();
        // Formatting is deep-cloned rather than shared with the source inline; with no inline,
        // both property sets stay null.
        RunAttrCollection runPr = inline != null ? (RunAttrCollection) (inline.getRunProperties()).deepClone() : null;
        ParagraphAttrCollection sourceParaPr;
        ParagraphAttrCollection paraPr = inline != null && inline.getParentParagraph() != null ? (ParagraphAttrCollection) (sourceParaPr = inline.getParentParagraph().getParagraphProperties()).deepClone() : null;
        FieldSymbol symbol = this;
        Run run = new Run(this.getStart().getDocument(), this.getSymbolText(), runPr);
        FieldSymbol symbol1 = this;
        Paragraph paragraph;
        (paragraph = new Paragraph(this.getStart().getDocument(), paraPr, new RunAttrCollection())).appendChild(run);
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(this.getFontName())) {
            run.getFont().setName(this.getFontName());
        }

        // Only a positive \s size replaces the size taken from the cloned formatting.
        if (this.getFontSizeValue() > 0.0D) {
            run.getFont().setSize(this.getFontSizeValue());
        }

        return new CursorRange(run, run);
    }

	private String getSymbolText() throws Exception {
		if (!this.getFieldCodeInfo().hasArgumentAt(0)) {
            return "###";
        } else {
            int code;
            if ((code = parseCharacterCode()) <= 0) {
                return "###";
            } else if (!this.isUnicode()) {
                if (code > 255) {
                    return "###";
                } else {
                    return new String(codePage1252.decode(new byte[]{(byte) code}));
                }
            } else {
                return Character.toString((char) code);
            }
        }
    }

	/**
	 * Returns the first node in area 0 that tryCast accepts as an Inline, or null when there is
	 * none.
	 */
	private Inline findSymbolInline() {
		for (Node node : this.getAreaRange(0)) {
			Node current;
			Inline inline;
			if ((inline = com.drarorel.tika.asp.words.internal.NodeUtils.tryCast(current = node, Inline.class)) != null) {
				return inline;
			}
		}
		return null;
    }

	public String getCharacterCode() throws Exception {
		return this.getFieldCodeInfo().resolveName(0);
	}

	public void setCharacterCode(String value) throws Exception {
		this.getFieldCodeInfo().setArgumentAt(0, value);
	}

	private int parseCharacterCode() throws Exception
	{
		// The two prefix characters are dropped only for 0x or 0X, so "0x1F" reaches parseHex as
		// "1F", while "31" goes whole to parseInt.
		if (this.isHexCharacterCode()) {
			return com.drarorel.tika.asp.words.internal.IntParser.parseHex(this.getCharacterCode().substring(2));
		} else {
			return com.drarorel.tika.asp.words.internal.IntParser.parseInt(this.getCharacterCode());
		}
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public int getSwitchType(String switchName) {
		switch(switchNames.indexOf(switchName)) {
		case 0:
		case 1:
		case 2:
		case 3:
			return 1;
		case 4:
		case 5:
			return 2;
		default:
			return 0;
		}
	}

	private boolean isHexCharacterCode() throws Exception {
		return this.getCharacterCode().startsWith("0x") || this.getCharacterCode().startsWith("0X");
	}

	public String getFontName() throws Exception
	{
		FieldCodeInfo info = this.getFieldCodeInfo();
		String switchName = "\\f";
		FieldCodeInfo info1 = info;
		return info.getText(switchName, false);
	}

	public void setFontName(String value) throws Exception {
		this.getFieldCodeInfo().setText("\\f", value);
	}

	public String getFontSize() throws Exception
	{
		FieldCodeInfo info = this.getFieldCodeInfo();
		String switchName = "\\s";
		FieldCodeInfo info1 = info;
		return info.getText(switchName, false);
	}

	public void setFontSize(String value) throws Exception {
		this.getFieldCodeInfo().setDoubleSwitch("\\s", value);
	}

	/**
	 * This is the parsed number behind \s that the display uses; getFontSize returns the raw text
	 * instead.
	 */
	private double getFontSizeValue() throws Exception {
		return this.getFieldCodeInfo().getNumber("\\s");
	}

	public boolean isAnsi() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\a");
	}

	public void isAnsi(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\a", value);
	}

	public boolean isUnicode() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\u");
	}

	public void isUnicode(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\u", value);
	}

	public boolean isShiftJis() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\j");
	}

	public void isShiftJis(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\j", value);
	}

	public boolean getDontAffectsLineSpacing() throws Exception {
		return this.getFieldCodeInfo().isKnown("\\h");
	}

	public void setDontAffectsLineSpacing(boolean value) throws Exception {
		this.getFieldCodeInfo().setSwitchValue("\\h", value);
	}

	private static com.drarorel.tika.asp.words.internal.Encodings codePage1252 = com.drarorel.tika.asp.words.internal.Encodings.getEncoding(1252);
	private static final com.drarorel.tika.asp.words.internal.KeywordTable switchNames = new com.drarorel.tika.asp.words.internal.KeywordTable("\\a", "\\h", "\\j", "\\u", "\\f", "\\s");
}
