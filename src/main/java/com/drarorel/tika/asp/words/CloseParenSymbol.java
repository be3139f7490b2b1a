package com.drarorel.tika.asp.words;

final class CloseParenSymbol extends LetterListMarker {
	/**
	 * List marker ')' in the default symbol font.
	 */
	CloseParenSymbol() {
		super(SymbolFont.DEFAULT, ')', 3);
	}
}
