package com.drarorel.tika.asp.words;

final class CloseParenSymbol extends LetterListMarker {
	/**
	 * List marker ')' after an upper-case letter.
	 */
	CloseParenSymbol() {
		super(SymbolFont.UPPER, ')', 3);
	}
}
