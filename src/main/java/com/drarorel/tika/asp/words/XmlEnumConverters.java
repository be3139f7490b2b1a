/*
 * Converts between the string values of several attributes and the int codes used for them, one
 * parse and one format method per attribute. Each parse method looks up the string's position in
 * valueNames and switches on that index. The case labels are therefore table positions, and any
 * reordering or insertion in the table shifts them all: for example, "none" sits at 4 and is
 * shared by four parsers. Format methods switch on the code and return an empty string for codes
 * they do not name. Where two spellings exist, parse accepts both, and the strict flag picks the
 * camelCase form on output. Some parsers call DocumentCompliance.ensureBasicCompliance when they
 * meet "start" or "end".
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class XmlEnumConverters {
	/**
	 * Index 4 ("none") falls through to the default, so "none" and any unlisted string both give
	 * 0, which formats back as "none".
	 */
	static int parseDisplayLines(String str) {
		switch (valueNames.indexOf(str)) {
		// "allLines"
		case 0:
			return 1;
		// "firstAndLastLine"
		case 1:
			return 2;
		// "firstLineOnly"
		case 2:
			return 3;
		// "lastLineOnly"
		case 3:
			return 4;
		// "none"
		case 4:
		default:
			return 0;
		}
	}

	/**
	 * Inverse of parseDisplayLines for codes 0 to 4; any other code returns an empty string.
	 */
	static String formatDisplayLines(int val) {
		switch (val) {
		case 0:
			return "none";
		case 1:
			return "allLines";
		case 2:
			return "firstAndLastLine";
		case 3:
			return "firstLineOnly";
		case 4:
			return "lastLineOnly";
		default:
			return "";
		}
	}

	/**
	 * Index 9 ("auto") and any unlisted string both give 4, so an unknown value such as "middle"
	 * formats back as "auto".
	 */
	static int parseVerticalAlign(String str) {
		switch (valueNames.indexOf(str)) {
		// "top"
		case 5:
			return 0;
		// "center"
		case 6:
			return 1;
		// "baseline"
		case 7:
			return 2;
		// "bottom"
		case 8:
			return 3;
		// "auto"
		case 9:
			return 4;
		default:
			return 4;
		}
	}

	static String formatVerticalAlign(int val) {
		switch (val) {
		case 0:
			return "top";
		case 1:
			return "center";
		case 2:
			return "baseline";
		case 3:
			return "bottom";
		case 4:
			return "auto";
		default:
			return "";
		}
	}

	/**
	 * Reuses the shared index 4 for "none"; unknown strings also give 0.
	 */
	static int parseDropCap(String str) {
		switch (valueNames.indexOf(str)) {
		// "none"
		case 4:
			return 0;
		// "drop"
		case 10:
			return 1;
		// "margin"
		case 11:
			return 2;
		default:
			return 0;
		}
	}

	static String formatDropCap(int val) {
		switch (val) {
		case 0:
			return "none";
		case 1:
			return "drop";
		case 2:
			return "margin";
		default:
			return "";
		}
	}

	/**
	 * "inline" maps to -1, and unknown strings give 0, a code formatVerticalPosition has no name
	 * for and renders as an empty string.
	 */
	static int parseVerticalPosition(String str) {
		switch (valueNames.indexOf(str)) {
		// "top"
		case 5:
			return 1;
		// "center"
		case 6:
			return 2;
		// "bottom"
		case 8:
			return 3;
		// "inline"
		case 12:
			return -1;
		// "inside"
		case 13:
			return 4;
		// "outside"
		case 14:
			return 5;
		default:
			return 0;
		}
	}

	static String formatVerticalPosition(int val) {
		switch (val) {
		case -1:
			return "inline";
		case 1:
			return "top";
		case 2:
			return "center";
		case 3:
			return "bottom";
		case 4:
			return "inside";
		case 5:
			return "outside";
		default:
			return "";
		}
	}

	/**
	 * Shares the indices for "center", "inside" and "outside" with the vertical parsers: "center"
	 * gives 2 here, as in parseVerticalPosition, but 1 in parseVerticalAlign.
	 */
	static int parseHorizontalAlign(String str) {
		switch (valueNames.indexOf(str)) {
		// "left"
		case 15:
			return 1;
		// "center"
		case 6:
			return 2;
		// "right"
		case 16:
			return 3;
		// "inside"
		case 13:
			return 4;
		// "outside"
		case 14:
			return 5;
		default:
			return 0;
		}
	}

	/**
	 * Code 0, the result for unknown input, formats to an empty string.
	 */
	static String formatHorizontalAlign(int val) {
		switch (val) {
		case 1:
			return "left";
		case 2:
			return "center";
		case 3:
			return "right";
		case 4:
			return "inside";
		case 5:
			return "outside";
		default:
			return "";
		}
	}

	/**
	 * Unknown strings give 2 ("text"), whereas parseVerticalRelative falls back to 0 ("margin").
	 */
	static int parseHorizontalRelative(String str) {
		switch (valueNames.indexOf(str)) {
		// "page"
		case 18:
			return 1;
		// "text"
		case 17:
			return 2;
		// "margin"
		case 11:
			return 0;
		default:
			return 2;
		}
	}

	static String formatHorizontalRelative(int val) {
		switch (val) {
		case 0:
			return "margin";
		case 1:
			return "page";
		case 2:
			return "text";
		default:
			return "";
		}
	}

	static int parseVerticalRelative(String str) {
		switch (valueNames.indexOf(str)) {
		// "page"
		case 18:
			return 1;
		// "text"
		case 17:
			return 2;
		// "margin"
		case 11:
			return 0;
		default:
			return 0;
		}
	}

	static String formatVerticalRelative(int val) {
		switch (val) {
		case 0:
			return "margin";
		case 1:
			return "page";
		case 2:
			return "text";
		default:
			return "";
		}
	}

	/**
	 * Both "notBeside" (19) and "not-beside" (20) give 1, and formatTextWrap picks one spelling
	 * back from its strict flag; unknown strings give 3, the same code as "none".
	 */
	static int parseTextWrap(String str) {
		switch (valueNames.indexOf(str)) {
		// "none"
		case 4:
			return 3;
		// "auto"
		case 9:
			return 0;
		// "notBeside"
		case 19:
			return 1;
		// "not-beside"
		case 20:
			return 1;
		// "around"
		case 21:
			return 2;
		// "tight"
		case 22:
			return 4;
		// "through"
		case 23:
			return 5;
		default:
			return 3;
		}
	}

	static String formatTextWrap(int val, boolean strict) {
		switch (val) {
		case 0:
			return "auto";
		case 1:
			if (strict) {
				return "notBeside";
			}
			return "not-beside";
		case 2:
			return "around";
		case 3:
			return "none";
		case 4:
			return "tight";
		case 5:
			return "through";
		default:
			return "";
		}
	}

	/**
	 * Accepts both spellings of at-least as 0; an unknown rule becomes 2 ("auto").
	 */
	static int parseLineRule(String str) {
		switch (valueNames.indexOf(str)) {
		// "atLeast"
		case 25:
			return 0;
		// "exact"
		case 24:
			return 1;
		// "auto"
		case 9:
			return 2;
		// "at-least"
		case 26:
			return 0;
		default:
			return 2;
		}
	}

	static String formatLineRule(int val, boolean strict) {
		switch (val) {
		case 0:
			if (strict) {
				return "atLeast";
			}
			return "at-least";
		case 1:
			return "exact";
		case 2:
			return "auto";
		default:
			return "";
		}
	}

	/**
	 * Same mapping as parseLineRule except the fallback: an unknown string gives 0, so it formats
	 * back as "atLeast" or "at-least" rather than "auto".
	 */
	static int parseLineRuleStrict(String str) {
		switch (valueNames.indexOf(str)) {
		// "atLeast"
		case 25:
			return 0;
		// "exact"
		case 24:
			return 1;
		// "auto"
		case 9:
			return 2;
		// "at-least"
		case 26:
			return 0;
		default:
			return 0;
		}
	}

	/**
	 * Produces the same output as formatLineRule for every code.
	 */
	static String formatLineRuleStrict(int val, boolean strict) {
		switch (val) {
		case 0:
			if (strict) {
				return "atLeast";
			}
			return "at-least";
		case 1:
			return "exact";
		case 2:
			return "auto";
		default:
			return "";
		}
	}

	/**
	 * Each kashida and thai value has two spellings sharing one code, e.g. "lowKashida" and
	 * "low-kashida" both give 8. "start" and "end" parse as the codes for "left" (0) and "right"
	 * (2) and also call ensureBasicCompliance, so compat must be non-null whenever those strings
	 * can arrive.
	 */
	static int parseLineStyle(String str, DocumentCompliance compat) {
		switch (valueNames.indexOf(str)) {
		// "left"
		case 15:
			return 0;
		// "right"
		case 16:
			return 2;
		// "center"
		case 6:
			return 1;
		// "both"
		case 29:
			return 3;
		// "distribute"
		case 30:
			return 4;
		// "lowKashida"
		case 31:
		// "low-kashida"
		case 32:
			return 8;
		// "mediumKashida"
		case 33:
		// "medium-kashida"
		case 34:
			return 5;
		// "highKashida"
		case 35:
		// "high-kashida"
		case 36:
			return 7;
		// "thaiDistribute"
		case 37:
		// "thai-distribute"
		case 38:
			return 9;
		// "start"
		case 27:
			compat.ensureBasicCompliance();
			return 0;
		// "end"
		case 28:
			compat.ensureBasicCompliance();
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Inverse of parseLineStyle. Codes 0 and 2 become "start" and "end" only when strict is set
	 * and bidiMode is 2; otherwise they become "left" and "right", so a parsed "start" comes back
	 * as "left" in any other setting.
	 */
	static String formatJustification(int val, boolean strict, int bidiMode) {
		boolean useDocLang = strict && (bidiMode == 2);

		switch (val) {
		case 4:
			return "distribute";
		case 0:
			if (useDocLang) {
				return "start";
			}

			return "left";
		case 1:
			return "center";
		case 2:
			if (useDocLang) {
				return "end";
			}

			return "right";
		case 3:
			return "both";
		case 7:
			if (strict) {
				return "highKashida";
			}

			return "high-kashida";
		case 8:
			if (strict) {
				return "lowKashida";
			}

			return "low-kashida";
		case 5:
			if (strict) {
				return "mediumKashida";
			}

			return "medium-kashida";
		case 9:
			if (strict) {
				return "thaiDistribute";
			}

			return "thai-distribute";
		default:
			return "";
		}
	}

	/**
	 * Both "middleDot" and "middle-dot" give 5; unknown input gives 0, the same code as "none".
	 */
	static int parseEmphasisMark(String str) {
		switch (valueNames.indexOf(str)) {
		// "none"
		case 4:
			return 0;
		// "dot"
		case 39:
			return 1;
		// "hyphen"
		case 40:
			return 2;
		// "underscore"
		case 41:
			return 3;
		// "heavy"
		case 42:
			return 4;
		// "middleDot"
		case 43:
			return 5;
		// "middle-dot"
		case 44:
			return 5;
		default:
			return 0;
		}
	}

	static String formatEmphasisMark(int val, boolean strict) {
		switch (val) {
		case 0:
			return "none";
		case 1:
			return "dot";
		case 4:
			return "heavy";
		case 2:
			return "hyphen";
		case 3:
			return "underscore";
		case 5:
			if (strict) {
				return "middleDot";
			}

			return "middle-dot";
		default:
			return "";
		}
	}

	/**
	 * Accepts long and short spellings, e.g. "ctr" and "center" both give 1; "num" and "list"
	 * share 6, and unknown strings give 7 like "clear". Unlike parseLineStyle, compatibility may
	 * be null here, since the "start" and "end" cases call it only when it is present.
	 */
	static int parseLineStyleChecked(String str, DocumentCompliance compatibility) {
		switch (valueNames.indexOf(str)) {
		// "left"
		case 15:
		// "l"
		case 46:
			return 0;
		// "right"
		case 16:
		// "r"
		case 48:
			return 2;
		// "center"
		case 6:
		// "ctr"
		case 47:
			return 1;
		// "decimal"
		case 49:
		// "dec"
		case 50:
			return 3;
		// "bar"
		case 51:
			return 4;
		// "num"
		case 52:
			return 6;
		// "list"
		case 53:
			return 6;
		// "clear"
		case 45:
			return 7;
		// Index 27 is "start" and 28 is "end" in valueNames.
		case 27:
			if (compatibility != null) {
				compatibility.ensureBasicCompliance();
			}

			return 0;
		case 28:
			if (compatibility != null) {
				compatibility.ensureBasicCompliance();
			}

			return 2;
		default:
			return 7;
		}
	}

	/**
	 * Switches on TabAlignment constants rather than literal numbers. strict alone chooses "num"
	 * over "list", while "start" and "end" need both strict and justToLeft.
	 */
	static String formatTabAlignment(int val, boolean strict, boolean justToLeft) {
		switch (val) {
		case TabAlignment.LEFT:
			if (strict && justToLeft) {
				return "start";
			}

			return "left";
		case TabAlignment.CENTER:
			return "center";
		case TabAlignment.RIGHT:
			if (strict && justToLeft) {
				return "end";
			}

			return "right";
		case TabAlignment.DECIMAL:
			return "decimal";
		case TabAlignment.BAR:
			return "bar";
		case TabAlignment.LIST:
			if (strict) {
				return "num";
			}
			return "list";
		case TabAlignment.CLEAR:
			return "clear";
		default:
			return "";
		}
	}

	//@formatter:off
	private static final KeywordTable valueNames
		= new KeywordTable(
			"allLines", "firstAndLastLine", "firstLineOnly", "lastLineOnly", "none",
			"top", "center", "baseline", "bottom", "auto",
			"drop", "margin", "inline", "inside", "outside", "left", "right", "text", "page",
			"notBeside", "not-beside", "around", "tight", "through",
			"exact", "atLeast", "at-least",
			"start", "end", "both", "distribute",
			"lowKashida", "low-kashida", "mediumKashida", "medium-kashida", "highKashida", "high-kashida",
			"thaiDistribute", "thai-distribute",
			"dot", "hyphen", "underscore", "heavy", "middleDot", "middle-dot",
			"clear", "l", "ctr", "r", "decimal", "dec", "bar", "num", "list"
		);
	//@formatter:on
}
