package com.drarorel.tika.asp.words;

final class PeriodSymbol extends LetterListMarker {
	/**
	 * List marker '.' in the default symbol font.
	 */
	PeriodSymbol() {
		super(SymbolFont.DEFAULT, '.', 3);
	}
}
