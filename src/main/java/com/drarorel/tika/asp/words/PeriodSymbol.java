package com.drarorel.tika.asp.words;

final class PeriodSymbol extends LetterListMarker {
	/**
	 * List marker '.' after an upper-case letter.
	 */
	PeriodSymbol() {
		super(SymbolFont.UPPER, '.', 3);
	}
}
