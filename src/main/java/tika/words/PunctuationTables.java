/*
 * Classifies characters for text layout. Three static tables, filled once in the static
 * initializer, map punctuation characters to weights of 1, 2 or 3, and getPunctuationWeight picks
 * one table according to layout traits checked through LayoutSupport. The remaining methods are
 * stateless range tests over char values, plus a font coverage check that delegates to
 * FontCharRanges. The tables are private and written only during initialization, and one character
 * can appear in several tables with different weights.
 */
package tika.words;

import tika.words.internal.MapHelper;

import java.util.HashMap;

final class PunctuationTables
{

	/**
	 * The same character can carry different weights in different tables: 0x2022 is 2 here and 3
	 * in compressionPunctuation, while 0x2018 appears here and in kerningPunctuation but not in
	 * compressionPunctuation.
	 */
	private static HashMap<Character, Integer> openingPunctuation = new HashMap<Character, Integer>();

	private static HashMap<Character, Integer> compressionPunctuation = new HashMap<Character, Integer>();

	private static HashMap<Character, Integer> kerningPunctuation = new HashMap<Character, Integer>();

	static
	{
		MapHelper.put(openingPunctuation, (char) 0x2018, 1);
		MapHelper.put(openingPunctuation, (char) 0x2019, 2);
		MapHelper.put(openingPunctuation, (char) 0x201C, 1);
		MapHelper.put(openingPunctuation, (char) 0x201D, 2);
		MapHelper.put(openingPunctuation, (char) 0x2022, 2);
		MapHelper.put(openingPunctuation, (char) 0x3001, 2);
		MapHelper.put(openingPunctuation, (char) 0x3002, 2);
		MapHelper.put(openingPunctuation, (char) 0x3008, 1);
		MapHelper.put(openingPunctuation, (char) 0x3009, 2);
		MapHelper.put(openingPunctuation, (char) 0x300A, 1);
		MapHelper.put(openingPunctuation, (char) 0x300B, 2);
		MapHelper.put(openingPunctuation, (char) 0x300C, 1);
		MapHelper.put(openingPunctuation, (char) 0x300D, 2);
		MapHelper.put(openingPunctuation, (char) 0x300E, 1);
		MapHelper.put(openingPunctuation, (char) 0x300F, 2);
		MapHelper.put(openingPunctuation, (char) 0x3010, 1);
		MapHelper.put(openingPunctuation, (char) 0x3011, 2);
		MapHelper.put(openingPunctuation, (char) 0x3014, 1);
		MapHelper.put(openingPunctuation, (char) 0x3015, 2);
		MapHelper.put(openingPunctuation, (char) 0x3016, 1);
		MapHelper.put(openingPunctuation, (char) 0x3017, 2);
		MapHelper.put(openingPunctuation, (char) 0xFF01, 2);
		MapHelper.put(openingPunctuation, (char) 0xFF07, 2);
		MapHelper.put(openingPunctuation, (char) 0xFF08, 1);
		MapHelper.put(openingPunctuation, (char) 0xFF09, 2);
		MapHelper.put(openingPunctuation, (char) 0xFF0C, 2);
		MapHelper.put(openingPunctuation, (char) 0xFF0E, 2);
		MapHelper.put(openingPunctuation, (char) 0xFF1A, 2);
		MapHelper.put(openingPunctuation, (char) 0xFF1B, 2);
		MapHelper.put(openingPunctuation, (char) 0xFF3B, 1);
		MapHelper.put(openingPunctuation, (char) 0xFF3D, 2);
		MapHelper.put(openingPunctuation, (char) 0xFF5B, 1);
		MapHelper.put(openingPunctuation, (char) 0xFF5D, 2);

		// Keys here partly overlap the opening table with different weights, such as 0x3001 at 3
		// instead of 2.
		MapHelper.put(compressionPunctuation, (char) 0x00B8, 2);
		MapHelper.put(compressionPunctuation, (char) 0x2022, 3);
		MapHelper.put(compressionPunctuation, (char) 0x2027, 3);
		MapHelper.put(compressionPunctuation, (char) 0x3001, 3);
		MapHelper.put(compressionPunctuation, (char) 0x3002, 3);
		MapHelper.put(compressionPunctuation, (char) 0x3008, 1);
		MapHelper.put(compressionPunctuation, (char) 0x3009, 2);
		MapHelper.put(compressionPunctuation, (char) 0x300A, 1);
		MapHelper.put(compressionPunctuation, (char) 0x300B, 2);
		MapHelper.put(compressionPunctuation, (char) 0x300C, 1);
		MapHelper.put(compressionPunctuation, (char) 0x300D, 2);
		MapHelper.put(compressionPunctuation, (char) 0x300E, 1);
		MapHelper.put(compressionPunctuation, (char) 0x300F, 2);
		MapHelper.put(compressionPunctuation, (char) 0x3010, 1);
		MapHelper.put(compressionPunctuation, (char) 0x3011, 2);
		MapHelper.put(compressionPunctuation, (char) 0x3014, 1);
		MapHelper.put(compressionPunctuation, (char) 0x3015, 2);
		MapHelper.put(compressionPunctuation, (char) 0x301D, 1);
		MapHelper.put(compressionPunctuation, (char) 0x301E, 2);
		MapHelper.put(compressionPunctuation, (char) 0xFE50, 2);
		MapHelper.put(compressionPunctuation, (char) 0xFE51, 2);
		MapHelper.put(compressionPunctuation, (char) 0xFE52, 3);
		MapHelper.put(compressionPunctuation, (char) 0xFE59, 1);
		MapHelper.put(compressionPunctuation, (char) 0xFE5A, 2);
		MapHelper.put(compressionPunctuation, (char) 0xFF08, 1);
		MapHelper.put(compressionPunctuation, (char) 0xFF09, 2);
		MapHelper.put(compressionPunctuation, (char) 0xFF0C, 3);
		MapHelper.put(compressionPunctuation, (char) 0xFF0E, 3);
		MapHelper.put(compressionPunctuation, (char) 0xFF1A, 3);
		MapHelper.put(compressionPunctuation, (char) 0xFF1B, 3);
		MapHelper.put(compressionPunctuation, (char) 0xFF5B, 1);
		MapHelper.put(compressionPunctuation, (char) 0xFF5D, 2);
		MapHelper.put(compressionPunctuation, (char) 0xFF64, 2);

		MapHelper.put(kerningPunctuation, (char) 0x00B7, 3);
		MapHelper.put(kerningPunctuation, (char) 0x00B8, 2);
		MapHelper.put(kerningPunctuation, (char) 0x2018, 1);
		MapHelper.put(kerningPunctuation, (char) 0x2019, 2);
		MapHelper.put(kerningPunctuation, (char) 0x201C, 1);
		MapHelper.put(kerningPunctuation, (char) 0x201D, 2);
		MapHelper.put(kerningPunctuation, (char) 0x3001, 2);
		MapHelper.put(kerningPunctuation, (char) 0x3002, 2);
		MapHelper.put(kerningPunctuation, (char) 0x3008, 1);
		MapHelper.put(kerningPunctuation, (char) 0x3009, 2);
		MapHelper.put(kerningPunctuation, (char) 0x300A, 1);
		MapHelper.put(kerningPunctuation, (char) 0x300B, 2);
		MapHelper.put(kerningPunctuation, (char) 0x300C, 1);
		MapHelper.put(kerningPunctuation, (char) 0x300D, 2);
		MapHelper.put(kerningPunctuation, (char) 0x300E, 1);
		MapHelper.put(kerningPunctuation, (char) 0x300F, 2);
		MapHelper.put(kerningPunctuation, (char) 0x3010, 1);
		MapHelper.put(kerningPunctuation, (char) 0x3011, 2);
		MapHelper.put(kerningPunctuation, (char) 0x3014, 1);
		MapHelper.put(kerningPunctuation, (char) 0x3015, 2);
		MapHelper.put(kerningPunctuation, (char) 0x30FB, 3);
		MapHelper.put(kerningPunctuation, (char) 0xFF08, 1);
		MapHelper.put(kerningPunctuation, (char) 0xFF09, 2);
		MapHelper.put(kerningPunctuation, (char) 0xFF0C, 2);
		MapHelper.put(kerningPunctuation, (char) 0xFF0E, 2);
		MapHelper.put(kerningPunctuation, (char) 0xFF1A, 3);
		MapHelper.put(kerningPunctuation, (char) 0xFF1B, 3);
		MapHelper.put(kerningPunctuation, (char) 0xFF3B, 1);
		MapHelper.put(kerningPunctuation, (char) 0xFF3D, 2);
		MapHelper.put(kerningPunctuation, (char) 0xFF5B, 1);
		MapHelper.put(kerningPunctuation, (char) 0xFF5D, 2);
	}

	/**
	 * A character counts as punctuation if it is a key in any of the three tables, whatever its
	 * weight and whichever traits would select that table.
	 */
	static boolean isPunctuation(char c)
	{
		return openingPunctuation.containsKey(c)
				|| compressionPunctuation.containsKey(c)
				|| kerningPunctuation.containsKey(c);
	}

	static boolean containsChar(String designName, char c)
	{
		return FontCharRanges.containsChar(designName, c);
	}

	static boolean isCjk(char c)
	{
		// Kana are tested over 0x3040 to 0x30FF inclusive, so the four characters accepted by
		// isKanaSymbol also count as CJK here.
		return isKana(c) || isCjkIdeograph(c);
	}

	static boolean isCjkIdeograph(char c)
	{
		return c >= 0x4e00 && c <= 0x9fff;
	}

	private static boolean isKana(char c)
	{
		return c >= 0x3040 && c <= 0x30FF;
	}

	static boolean containsKana(String s)
	{
		// The scan stops at the first kana found. An empty string returns false, and a null string
		// throws a NullPointerException on the length call.
		for (int i = 0; i < s.length(); ++i) {
			if (isKana(s.charAt(i))) {
				return true;
			}
		}

		return false;
	}

	static boolean isFullWidth(char c)
	{
		// Both ranges are inclusive. The full-width and half-width ranges do not overlap: 0xFF60
		// ends the first full-width range and 0xFF61 begins the half-width one, so the two tests
		// never both hold for one char.
		return (c >= 0xFF01 && c <= 0xFF60) || (c >= 0xFFE0 && c <= 0xFFE6);
	}

	static boolean isHalfWidth(char c)
	{
		return (c >= 0xFF61 && c <= 0xFFDC) || (c >= 0xFFE8 && c <= 0xFFEF);

	}

	static boolean isHangul(char c)
	{
		return (c >= 0xA960 && c <= 0xA97F) // Hangul Jamo Extended-A
				|| (c >= 0xAC00 && c <= 0xD7FF);
	}

	static boolean isKanaSymbol(char c)
	{
		// The cases fall through, so all four values from 0x30FB to 0x30FE return true and every
		// other char leaves the switch and returns false.
		switch (c)
		{
			case 0x30FB:
			case 0x30FC:
				// Katakana iteration marks:
			case 0x30FD:
			case 0x30FE:
				return true;
		}

		return false;
	}

	/**
	 * Returns the weight from one table, or 0 when the effective traits select no table or the
	 * character is absent from the chosen one. For example, 0xFF0C yields 2 under the opening
	 * table, 3 under compression and 2 under kerning.
	 */
	static int getPunctuationWeight(char c, int layoutTraits)
	{
		HashMap<Character, Integer> table = null;
		// unsupported traits fall back to 2052
		final int effectiveTraits =
				LayoutSupport.hasPunctuationTraits(layoutTraits) ? layoutTraits
						: 2052;

		// The checks run in a fixed order, so if the effective traits satisfy more than one
		// selector, the opening table wins over compression and compression wins over kerning.
		if (LayoutSupport.selectsOpeningTable(effectiveTraits)) {
			table = openingPunctuation;
		} else if (LayoutSupport.selectsCompressionTable(effectiveTraits)) {
			table = compressionPunctuation;
		} else if (LayoutSupport.selectsKerningTable(effectiveTraits)) {
			table = kerningPunctuation;
		}

		// Checking containsKey first matters because get returns null for an absent key, and
		// unboxing that null into the int return would throw.
		if (table != null && table.containsKey(c)) {
			return table.get(c);
		}

		return 0;
	}
	
}
