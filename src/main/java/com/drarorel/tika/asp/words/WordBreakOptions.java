/*
 * Bundles the switches and inputs for splitting text into words: which changes force a break, the
 * language id, special-character handling, the initial special state and the font. Callers must
 * pass breakOnScript before breakOnCharClass, and the fields stay writable after construction.
 */
package com.drarorel.tika.asp.words;

final class WordBreakOptions {
	WordBreakOptions(boolean breakOnCase, boolean breakOnFont, boolean breakOnScript, boolean breakOnCharClass,
			int languageId, boolean honorSpecials, boolean initialSpecial, Font font, boolean breakOnType) {
		this.breakOnCase = breakOnCase;
		this.breakOnFont = breakOnFont;
		this.breakOnCharClass = breakOnCharClass;
		this.breakOnScript = breakOnScript;
		this.languageId = languageId;
		this.honorSpecials = honorSpecials;
		this.initialSpecial = initialSpecial;
		this.font = font;
		this.breakOnType = breakOnType;
	}

	boolean breakOnCase;

	boolean breakOnFont;

	boolean breakOnCharClass;

	boolean breakOnScript;

	int languageId;

	boolean honorSpecials;

	boolean initialSpecial;

	Font font;

	boolean breakOnType;
}
