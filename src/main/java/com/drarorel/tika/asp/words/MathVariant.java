/*
 * Holds static helpers for math text styling: reading the number at the start of a length,
 * checking style keywords, translating between variant names and (variant, family) integer pairs,
 * and collapsing whitespace. The name table is filled once in the static block and read by
 * lookupVariant. Each of its fourteen names, passed back through variantName with its pair,
 * returns that same name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.HashMap;

final class MathVariant {
	static double parseLength(String value, double fontSize) {
		RegexPattern re = new RegexPattern("^(-?[0-9]*\\.?[0-9]*)(em|ex|px|in|cm|mm|pt|pc|%)?$");
		RegexMatcher m
			= re.match(MessageFormatter.trim(value));
		// Falls back to 1 when the trimmed text is not a number followed by an optional listed
		// unit; for example "3 px" fails because of its inner space.
		if (! m.isFound() || m.getGroups().getCount() < 2) {
			return 1;
		}
		double length = IntParser.parseDouble(m.getGroups().getGroup(1).getValue());
		if (Double.isNaN(length)) {
			return 1;
		}
		// Only the number is returned and the unit is dropped, so "2.5em" and "2.5pt" both give
		// 2.5.
		return length;
	}

	static boolean matchesStyle(String style, boolean inverse, boolean italic) {
		// With inverse set, the style must be exactly the keyword chosen by italic; otherwise
		// either "normal" or "italic" passes, whatever italic says.
		if (inverse) {
			return MessageFormatter.areEqual(style, italic ? "italic" : "normal");
		}
		if ("normal".equals(style)) {
			return true;
		}
		if ("italic".equals(style)) {
			return true;
		}
		return false;
	}

	static IntPair lookupVariant(String name) {
		Ref<IntPair> t = new Ref<IntPair>(null);
		boolean notFound = !NodeUtils.tryGetValue(variantTable, name, t);
		IntPair r = t.get();
		// Unknown names give null rather than whatever the holder carries.
		if (notFound) {
			r = null;
		}
		return r;
	}

	static String variantName(int variant, int family) {
		switch (family) {
			case 1:
				if (variant == 1)
					return "bold-script";
				else
					return "script";
			case 2:
				if (variant == 1)
					return "bold-fraktur";
				else
					return "fraktur";
			case 3:
				return "double-struck";
			case 4:
				switch (variant) {
					case 1:
						return "bold-sans-serif";
					case 2:
						return "sans-serif-italic";
					case 3:
						return "sans-serif-bold-italic";
					case 0:
					default:
						return "sans-serif";
				}
			case 5:
				return "monospace";
			case 0:
			default:
				switch (variant) {
					case 1:
						return "bold";
					case 2:
						return "italic";
					case 3:
						return "bold-italic";
					case 0:
					default:
						return "normal";
				}
		}
	}

	static String collapseWhitespace(String s) {
		StringBuilder b = new StringBuilder(s.length());
		// Starting as if after a space drops leading whitespace, and a single space is written
		// only before a later non-space character, so "  a \t b\n" becomes "a b" with no trailing
		// space.
		boolean lastSpace = true;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean isSpace = c == ' ' ||
					c == '\t' ||
					c == '\r' ||
					c == '\n';
			if (!isSpace) {
				if (lastSpace) {
					if (b.length() > 0)
						b.append(' ');
				}
				b.append(c);
			}
			lastSpace = isSpace;
		}
		return b.toString();
	}

	private static void registerVariant(String name, int variant, int family) {
		NodeUtils.putValue(variantTable, name, new IntPair(variant, family));
	}

	private static HashMap<String, IntPair> variantTable = new HashMap<>();

	static {
		registerVariant("normal", 0, 0);
		registerVariant("bold", 1, 0);
		registerVariant("italic", 2, 0);
		registerVariant("bold-italic", 3, 0);
		registerVariant("script", 2, 1);
		registerVariant("bold-script", 1, 1);
		registerVariant("fraktur", 2, 2);
		registerVariant("bold-fraktur", 1, 2);
		registerVariant("sans-serif", 0, 4);
		registerVariant("bold-sans-serif", 1, 4);
		registerVariant("sans-serif-italic", 2, 4);
		registerVariant("sans-serif-bold-italic", 3, 4);
		registerVariant("double-struck", 2, 3);
		registerVariant("monospace", 2, 5);
	}
}
