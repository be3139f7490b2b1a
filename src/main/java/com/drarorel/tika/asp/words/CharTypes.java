/*
 * Classifies characters by fixed Unicode ranges (kana, CJK ideographs, fullwidth and halfwidth
 * forms, Hangul) and gives CJK punctuation a small weight from one of three tables.
 * getPunctuationWeight picks the table from the language through NodeUtils, while
 * isCompressiblePunct ignores language and checks all three. The tables are filled once in the
 * static block. Across all three, opening brackets map to 1, closing brackets to 2, and some stops
 * and middle dots to 3.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MapUtil;

import java.util.HashMap;

final class CharTypes {

	static boolean isCompressiblePunct(char code) {
		// True if the character is in any table, even one the given language would never select;
		// for example, '¸' is found although the full table lacks it.
		return weightsFull.containsKey(code) || weightsCompressed.containsKey(code) || weightsBasic.containsKey(code);
	}

	static boolean containsChar(String family, char ch) {
		return FontCharRanges.isInRange(family, ch);
	}

	static boolean isCjkChar(char ch) {
		return isKana(ch) || isCjkIdeograph(ch);
	}

	static boolean isCjkIdeograph(char ch) {
		// Covers U+4E00 to U+9FFF only, so ideographs in extension or compatibility blocks return
		// false.
		return ch >= '一' && ch <= '\u9fff';
	}

	private static boolean isKana(char code) {
		// U+3040 to U+30FF spans hiragana and katakana, so the four characters accepted by
		// isKatakanaSymbol also count as kana.
		return code >= 0x3040 && code <= 0x30ff;
	}

	static boolean containsKana(String text) {
		// Returns at the first kana found; an empty string returns false.
		for (int i = 0; i < text.length(); i++) {
			if (isKana(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	static boolean isFullwidthForm(char code) {
		// U+FF01 to U+FF60 and U+FFE0 to U+FFE6. The halfwidth ranges below start at U+FF61, so no
		// character satisfies both methods.
		return code >= '！' && code <= '｠' || code >= '￠' && code <= '￦';
	}

	static boolean isHalfwidthForm(char code) {
		return code >= '｡' && code <= 'ￜ' || code >= '￨' && code <= '￯';
	}

	static boolean isHangul(char code) {
		// Accepts U+A960 to U+A97F and U+AC00 to U+D7FF; the Hangul Jamo block at U+1100 is not
		// included.
		if (code >= 0xa960 && code <= 0xa97f) {
			return true;
		}
		if (code >= '가' && code <= '\ud7ff') {
			return true;
		}
		return false;
	}

	static boolean isKatakanaSymbol(char code) {
		switch (code) {
		case '・':
		case 'ー':
		case 'ヽ':
		case 'ヾ':
			return true;
		default:
			return false;
		}
	}

	static int getPunctuationWeight(char code, int lang) {
		// Unsupported languages fall back to LCID 2052.
		if (!NodeUtils.isSupportedLanguage(lang)) {
			lang = 2052;
		}
		HashMap<Character, Integer> table = null;
		// The first matching predicate wins, in the order full, compressed, basic; if none
		// matches, table stays null and the result is 0.
		if (NodeUtils.usesFullTable(lang)) {
			table = weightsFull;
		} else if (NodeUtils.usesCompressedTable(lang)) {
			table = weightsCompressed;
		} else if (NodeUtils.usesBasicTable(lang)) {
			table = weightsBasic;
		}
		// Every stored weight is 1 to 3, so 0 means no entry: '，' gives 2 with the full table, 3
		// with the compressed one, and 0 when no table holds the character.
		if (table != null && table.containsKey(code)) {
			return table.get(code);
		}
		return 0;
	}

	/**
	 * Keyed by character and filled by the static block below; no shown code changes them
	 * afterwards.
	 */
	private static HashMap<Character, Integer> weightsFull = new HashMap<>();
	private static HashMap<Character, Integer> weightsCompressed = new HashMap<>();
	private static HashMap<Character, Integer> weightsBasic = new HashMap<>();
	static {
		MapUtil.put(weightsFull, '‘', 1);
		MapUtil.put(weightsFull, '’', 2);
		MapUtil.put(weightsFull, '“', 1);
		MapUtil.put(weightsFull, '”', 2);
		MapUtil.put(weightsFull, '•', 2);
		MapUtil.put(weightsFull, '、', 2);
		MapUtil.put(weightsFull, '。', 2);
		MapUtil.put(weightsFull, '〈', 1);
		MapUtil.put(weightsFull, '〉', 2);
		MapUtil.put(weightsFull, '《', 1);
		MapUtil.put(weightsFull, '》', 2);
		MapUtil.put(weightsFull, '「', 1);
		MapUtil.put(weightsFull, '」', 2);
		MapUtil.put(weightsFull, '『', 1);
		MapUtil.put(weightsFull, '』', 2);
		MapUtil.put(weightsFull, '【', 1);
		MapUtil.put(weightsFull, '】', 2);
		MapUtil.put(weightsFull, '〔', 1);
		MapUtil.put(weightsFull, '〕', 2);
		MapUtil.put(weightsFull, '〖', 1);
		MapUtil.put(weightsFull, '〗', 2);
		MapUtil.put(weightsFull, '！', 2);
		MapUtil.put(weightsFull, '＇', 2);
		MapUtil.put(weightsFull, '（', 1);
		MapUtil.put(weightsFull, '）', 2);
		MapUtil.put(weightsFull, '，', 2);
		MapUtil.put(weightsFull, '．', 2);
		MapUtil.put(weightsFull, '：', 2);
		MapUtil.put(weightsFull, '；', 2);
		MapUtil.put(weightsFull, '［', 1);
		MapUtil.put(weightsFull, '］', 2);
		MapUtil.put(weightsFull, '｛', 1);
		MapUtil.put(weightsFull, '｝', 2);

		// Unlike the other two tables, the compressed table has no curly quotes, but it holds
		// small-form and halfwidth marks such as U+FE50 and U+FF64.
		MapUtil.put(weightsCompressed, '¸', 2);

		MapUtil.put(weightsCompressed, '•', 3);
		MapUtil.put(weightsCompressed, '‧', 3);
		MapUtil.put(weightsCompressed, '、', 3);
		MapUtil.put(weightsCompressed, '。', 3);
		MapUtil.put(weightsCompressed, '〈', 1);
		MapUtil.put(weightsCompressed, '〉', 2);
		MapUtil.put(weightsCompressed, '《', 1);
		MapUtil.put(weightsCompressed, '》', 2);
		MapUtil.put(weightsCompressed, '「', 1);
		MapUtil.put(weightsCompressed, '」', 2);
		MapUtil.put(weightsCompressed, '『', 1);
		MapUtil.put(weightsCompressed, '』', 2);
		MapUtil.put(weightsCompressed, '【', 1);
		MapUtil.put(weightsCompressed, '】', 2);
		MapUtil.put(weightsCompressed, '〔', 1);
		MapUtil.put(weightsCompressed, '〕', 2);
		MapUtil.put(weightsCompressed, '〝', 1);
		MapUtil.put(weightsCompressed, '〞', 2);
		MapUtil.put(weightsCompressed, '﹐', 2);
		MapUtil.put(weightsCompressed, '﹑', 2);
		MapUtil.put(weightsCompressed, '﹒', 3);
		MapUtil.put(weightsCompressed, '﹙', 1);
		MapUtil.put(weightsCompressed, '﹚', 2);
		MapUtil.put(weightsCompressed, '（', 1);
		MapUtil.put(weightsCompressed, '）', 2);
		MapUtil.put(weightsCompressed, '，', 3);
		MapUtil.put(weightsCompressed, '．', 3);
		MapUtil.put(weightsCompressed, '：', 3);
		MapUtil.put(weightsCompressed, '；', 3);
		MapUtil.put(weightsCompressed, '｛', 1);
		MapUtil.put(weightsCompressed, '｝', 2);
		MapUtil.put(weightsCompressed, '､', 2);

		MapUtil.put(weightsBasic, '·', 3);
		MapUtil.put(weightsBasic, '¸', 2);
		MapUtil.put(weightsBasic, '‘', 1);
		MapUtil.put(weightsBasic, '’', 2);
		MapUtil.put(weightsBasic, '“', 1);
		MapUtil.put(weightsBasic, '”', 2);
		MapUtil.put(weightsBasic, '、', 2);
		MapUtil.put(weightsBasic, '。', 2);
		MapUtil.put(weightsBasic, '〈', 1);
		MapUtil.put(weightsBasic, '〉', 2);
		MapUtil.put(weightsBasic, '《', 1);
		MapUtil.put(weightsBasic, '》', 2);
		MapUtil.put(weightsBasic, '「', 1);
		MapUtil.put(weightsBasic, '」', 2);
		MapUtil.put(weightsBasic, '『', 1);
		MapUtil.put(weightsBasic, '』', 2);
		MapUtil.put(weightsBasic, '【', 1);
		MapUtil.put(weightsBasic, '】', 2);
		MapUtil.put(weightsBasic, '〔', 1);
		MapUtil.put(weightsBasic, '〕', 2);
		MapUtil.put(weightsBasic, '・', 3);
		MapUtil.put(weightsBasic, '（', 1);
		MapUtil.put(weightsBasic, '）', 2);
		MapUtil.put(weightsBasic, '，', 2);
		MapUtil.put(weightsBasic, '．', 2);
		MapUtil.put(weightsBasic, '：', 3);
		MapUtil.put(weightsBasic, '；', 3);
		MapUtil.put(weightsBasic, '［', 1);
		MapUtil.put(weightsBasic, '］', 2);
		MapUtil.put(weightsBasic, '｛', 1);
		MapUtil.put(weightsBasic, '｝', 2);
	}
}
