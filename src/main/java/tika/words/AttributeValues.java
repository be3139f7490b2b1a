/*
 * Converts attribute keyword strings to integer codes and back. Each parse method looks its input
 * up in one shared KeywordTable and maps the resulting index to a code; unknown strings fall back
 * to a default that differs from method to method. Each name method maps a code back to a keyword
 * and returns "" for any code it does not list. Pairs are not always exact inverses: several
 * spellings can parse to one code, and the camel flag chooses between camelCase and hyphenated
 * output.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class AttributeValues
{
	/**
	 * Codes are shifted against the table: "allLines" (index 0) gives 1, "none" (index 4) gives 0,
	 * and an unknown string also gives 0.
	 */
	static int parseLineMode(final String value) { switch (keywords.indexOf(value)) { case 0: return 1; case 1: return 2; case 2: return 3; case 3: return 4; case 4: return 0; } return 0; }
	static String lineModeName(final int code) { switch (code) { case 0: return "none"; case 1: return "allLines"; case 2: return "firstAndLastLine"; case 3: return "firstLineOnly"; case 4: return "lastLineOnly"; } return ""; }

	/**
	 * Unknown strings default to 4, which lineModeName's sibling verticalAlignName writes back as
	 * "auto"; "top" (index 5) gives 0.
	 */
	static int parseVerticalAlign(final String value) { switch (keywords.indexOf(value)) { case 5: return 0; case 6: return 1; case 7: return 2; case 8: return 3; case 9: return 4; } return 4; }
	static String verticalAlignName(final int code) { switch (code) { case 0: return "top"; case 1: return "center"; case 2: return "baseline"; case 3: return "bottom"; case 4: return "auto"; } return ""; }

	/**
	 * Only "none", "drop" and "margin" are recognised, and anything else becomes 0, the same code
	 * as "none".
	 */
	static int parseFrameWrap(final String value) { switch (keywords.indexOf(value)) { case 4: return 0; case 10: return 1; case 11: return 2; } return 0; }
	static String frameWrapName(final int code) { switch (code) { case 0: return "none"; case 1: return "drop"; case 2: return "margin"; } return ""; }

	/**
	 * "inline" is the only value giving -1; an unknown string gives 0, which drawingPositionName
	 * turns into "".
	 */
	static int parseDrawingPosition(final String value) { switch (keywords.indexOf(value)) { case 5: return 1; case 6: return 2; case 8: return 3; case 12: return -1; case 13: return 4; case 14: return 5; } return 0; }
	static String drawingPositionName(final int code) { switch (code) { case -1: return "inline"; case 1: return "top"; case 2: return "center"; case 3: return "bottom"; case 4: return "inside"; case 5: return "outside"; } return ""; }

	/**
	 * Unknown strings give 0, which horizontalAlignName has no name for and writes as "".
	 */
	static int parseHorizontalAlign(final String value) { switch (keywords.indexOf(value)) { case 6: return 2; case 13: return 4; case 14: return 5; case 15: return 1; case 16: return 3; } return 0; }
	static String horizontalAlignName(final int code) { switch (code) { case 1: return "left"; case 2: return "center"; case 3: return "right"; case 4: return "inside"; case 5: return "outside"; } return ""; }

	/**
	 * Same mapping as parseRelativeTo, but an unknown string defaults to 2 ("text") instead of 0
	 * ("margin").
	 */
	static int parseFloatingRelativeTo(final String value) { switch (keywords.indexOf(value)) { case 11: return 0; case 17: return 2; case 18: return 1; } return 2; }
	static String horizontalRelativeName(final int code) { switch (code) { case 0: return "margin"; case 1: return "page"; case 2: return "text"; } return ""; }

	static int parseRelativeTo(final String value) { switch (keywords.indexOf(value)) { case 11: return 0; case 17: return 2; case 18: return 1; } return 0; }
	static String verticalRelativeName(final int code) { switch (code) { case 0: return "margin"; case 1: return "page"; case 2: return "text"; } return ""; }

	/**
	 * "notBeside" and "not-beside" both parse to 1; wrapTypeName picks the spelling from camel.
	 * Unknown strings default to 3 ("none").
	 */
	static int parseWrapType(final String value) { switch (keywords.indexOf(value)) { case 4: return 3; case 9: return 0; case 19: return 1; case 20: return 1; case 21: return 2; case 22: return 4; case 23: return 5; } return 3; }
	static String wrapTypeName(final int code, final boolean camel) { switch (code) { case 0: return "auto"; case 1: return camel ? "notBeside" : "not-beside"; case 2: return "around"; case 3: return "none"; case 4: return "tight"; case 5: return "through"; } return ""; }

	/**
	 * "atLeast" and "at-least" both give 0 and "exact" gives 1; unknown strings default to 2
	 * ("auto"), whereas parseLineRuleLegacy defaults to 0.
	 */
	static int parseLineRule(final String value) { switch (keywords.indexOf(value)) { case 9: return 2; case 24: return 1; case 25: return 0; case 26: return 0; } return 2; }
	static String lineRuleName(final int code, final boolean camel) { switch (code) { case 0: return camel ? "atLeast" : "at-least"; case 1: return "exact"; case 2: return "auto"; } return ""; }

	/**
	 * Identical to parseLineRule except that an unknown string gives 0 ("atLeast").
	 */
	static int parseLineRuleLegacy(final String value) { switch (keywords.indexOf(value)) { case 9: return 2; case 24: return 1; case 25: return 0; case 26: return 0; } return 0; }
	static String lineRuleNameLegacy(final int code, final boolean camel) { switch (code) { case 0: return camel ? "atLeast" : "at-least"; case 1: return "exact"; case 2: return "auto"; } return ""; }

	/**
	 * compat is dereferenced without a null check for "start" and "end", so callers must pass one.
	 * Code 6 is never produced, and unknown strings give 0, as "left" does.
	 */
	static int parseJustification(final String value, final CompatibilitySettings compat) 
	{ 
		switch (keywords.indexOf(value)) 
		{ 
		case 6: return 1; // center
		case 15: return 0; // left
		case 16: return 2; // right

		// "start" and "end" reuse the left and right codes and also call ensureAtLeastOne on
		// compat.
		case 27: compat.ensureAtLeastOne(); return 0; //start
		case 28: compat.ensureAtLeastOne(); return 2; //end

		case 29: return 3; // both
		case 30: return 4; // distribute

		case 31: case 32: return 8; // low kashida
		case 33: case 34: return 5; // medium kashida
		case 35: case 36: return 7; // high kashida
		case 37: case 38: return 9; // thai distribute
		}
		return 0; 
	}
	
	static String justificationName(final int code, final boolean camel, final int bidiMode) 
	{ 
		// start/end spellings are used only for camel output with bidiMode 2. For example, code 0
		// becomes "start" there and "left" otherwise.
		boolean rtl = camel && bidiMode == 2;
		
		switch (code) { case 0: return rtl ? "start" : "left"; case 1: return "center"; case 2: return rtl ? "end" : "right"; case 3: return "both"; case 4: return "distribute"; case 5: return camel ? "mediumKashida" : "medium-kashida"; case 7: return camel ? "highKashida" : "high-kashida"; case 8: return camel ? "lowKashida" : "low-kashida"; case 9: return camel ? "thaiDistribute" : "thai-distribute"; } return ""; 
	}

	/**
	 * "middleDot" and "middle-dot" both give 5, and an unknown string gives 0 ("none").
	 */
	static int parseLeaderType(final String value) { switch (keywords.indexOf(value)) { case 4: return 0; case 39: return 1; case 40: return 2; case 41: return 3; case 42: return 4; case 43: return 5; case 44: return 5; } return 0; }
	static String leaderName(final int code, final boolean camel) { switch (code) { case 0: return "none"; case 1: return "dot"; case 2: return "hyphen"; case 3: return "underscore"; case 4: return "heavy"; case 5: return camel ? "middleDot" : "middle-dot"; } return ""; }

	/**
	 * Unlike parseJustification, compat may be null here. Short forms parse like full words: "l"
	 * and "left" give 0, "ctr" and "center" give 1, "r" and "right" give 2, "dec" and "decimal"
	 * give 3. Unknown strings give 7, the code for "clear".
	 */
	static int parseTabAlignment(final String value, final CompatibilitySettings compat) 
	{ 
		switch (keywords.indexOf(value)) 
		{ 
		case 46: case 15: return 0; 
		case 47: case 6: return 1; 
		case 48: case 16: return 2; 
		case 49: case 50: return 3; 

		case 27: if (compat != null) compat.ensureAtLeastOne(); return 0; //start
		case 28: if (compat != null) compat.ensureAtLeastOne(); return 2; //end

		case 45: return 7; 
		case 51: return 4; 
		// "num" and "list" share code 6, and tabAlignmentName writes it as "num" in camel mode and
		// "list" otherwise.
		case 52: return 6; 
		case 53: return 6; 
		} 
		return 7; 
	}
	
	static String tabAlignmentName(final int code, final boolean camel, final boolean rtl) 
	{ 
		// Code 5 is never produced by parseTabAlignment and is written as "".
		switch (code) { case 0: return (camel && rtl) ? "start" : "left"; case 1: return "center"; case 2: return (camel && rtl) ? "end" : "right"; case 3: return "decimal"; case 4: return "bar"; case 6: return camel ? "num" : "list"; case 7: return "clear"; } 
		return ""; 
	}

	// The case labels above are indices into this table
	private static final KeywordTable keywords = new KeywordTable(
		"allLines", "firstAndLastLine", "firstLineOnly", "lastLineOnly", "none", 
		"top", "center", "baseline", "bottom", "auto",
		"drop", "margin", "inline", "inside", "outside", "left", "right", "text",
		"page", "notBeside", "not-beside", "around", "tight", "through",
		"exact", "atLeast", "at-least", "start", "end", "both", "distribute",
		"lowKashida", "low-kashida", "mediumKashida", "medium-kashida", "highKashida", "high-kashida", 
		"thaiDistribute", "thai-distribute", "dot", "hyphen", "underscore", "heavy", "middleDot",
		"middle-dot", "clear", "l", "ctr", "r", "decimal", "dec", "bar", "num", "list");
}
