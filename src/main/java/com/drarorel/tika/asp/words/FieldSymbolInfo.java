/*
 * Holds the character code and font name of a SYMBOL field. parse reads them once from the field
 * of the given parts, and the getters return them unchanged.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * The character code and font of a SYMBOL field, read from its field code: the first argument is
 * the code (decimal, or hexadecimal with a 0x prefix) and the \f switch names the font.
 */
final class FieldSymbolInfo
{
	private FieldSymbolInfo(int charCode, String fontName)
	{
		this.charCode = charCode;
		this.fontName = fontName;
	}

	/**
	 * Reads the code of the field whose characters the parts hold; a missing code reads as 0.
	 */
	static FieldSymbolInfo parse(FieldParts parts) throws Exception
	{
		// The cast requires the parts to belong to a SYMBOL field; any other field type throws
		// ClassCastException.
		FieldSymbol field = (FieldSymbol) parts.getStart().getField();
		String code = field.getCharacterCode();
		int charCode;
		// Example: "0x41" hands "41" to parseHex, "65" goes to parseInt, and a null or empty code
		// gives 0 without any parsing.
		if (!StringUtil2.isNotEmpty(code))
			charCode = 0;
		else if (code.startsWith("0x") || code.startsWith("0X"))
			charCode = IntParser.parseHex(code.substring(2));
		else
			charCode = IntParser.parseInt(code);
		return new FieldSymbolInfo(charCode, field.getFontName());
	}

	final int getCharCode()
	{
		return charCode;
	}

	/**
	 * The font of the \f switch, or an empty or null name when the code has none.
	 */
	final String getFontName()
	{
		return fontName;
	}

	private final int charCode;
	private final String fontName;
}
