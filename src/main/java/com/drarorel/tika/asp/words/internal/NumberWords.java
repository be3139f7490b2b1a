/*
 * Writes the words for numbers below one hundred into a StringBuilder, with a language subclass
 * supplying the word tables and separators. appendNumber splits the value into tens and units and
 * picks one of three hooks: a lone unit for 1 to 19, a tens word for round tens, or a compound of
 * both. The boolean flag passed to unitWord and tensWord selects the plain tables when true and
 * the ordinal tables when false. Each hook appends through appendSeparated, which places a
 * separator only between words and never before the first one. Hundreds and scale words are left
 * to subclasses.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

abstract class NumberWords {
	abstract void appendHundreds(StringBuilder stringBuilder, int value, boolean flag, boolean flag2, boolean flag3,
			boolean flag4, boolean flag5, ArrayList<Integer> integers, int value3);

	void appendNumber(StringBuilder builder, int value, int value2, boolean flag, boolean flag2, boolean flag3,
			boolean flag4, ArrayList<Integer> integers, int value5) {
		int num;
		// Values 0 to 19 have their own words, and 0 appends nothing.
		if ((value < 20) == true) {
			num = 1;
		} else {
			num = 0;
		}
		if (num == 1) {
			if ((value > 0) == true) {
				this.appendUnitOnly(builder, value, value2, flag, flag2, flag3, flag4, integers, value5);
			}
			return;
		}

		// For example, 47 gives tens 4 and unit 7 and goes to appendCompound, while 40 gives unit
		// 0 and goes to appendTensOnly.
		int value6 = value / 10;
		int value7 = value - value6 * 10;
		if ((value7 == 0) == true) {
			this.appendTensOnly(builder, value6, value2, flag, flag2, flag3, flag4, integers, value5);
		} else {
			this.appendCompound(builder, value6, value7, value2, flag, flag2, flag3, flag4, integers, value5);
		}

	}

	protected void appendUnitOnly(StringBuilder builder, int value, int value2, boolean flag, boolean flag2,
			boolean flag3, boolean flag4, ArrayList<Integer> integers, int value5) {
		boolean flag5 = this.needsCompoundSeparator(flag, flag2);
		// A lone 1 becomes "eins" only when the language uses the special one, flag is set and
		// flag3 is clear; otherwise the table word is used.
		String str = (((value == 1) && ((this.usesSpecialOne() && flag) && !flag3)) == true ? "eins"
				: this.unitWord(value, flag));
		String separator = ((flag5 == true) ? this.getCompoundSeparator() : this.getSeparator());
		NumberWords.appendSeparated(builder, str, true, separator);
	}

	protected void appendTensOnly(StringBuilder builder, int value, int value2, boolean flag, boolean flag2,
			boolean flag3, boolean flag4, ArrayList<Integer> integers, int value5) {
		String str = this.tensWord(value, flag);
		this.appendPart(builder, str, true);
	}

	protected void appendCompound(StringBuilder builder, int value, int value2, int value3, boolean flag, boolean flag2,
			boolean flag3, boolean flag4, ArrayList<Integer> integers, int value4) {
		boolean flag5 = this.needsCompoundSeparator(flag, flag2);
		// With the default separators, a plain compound is joined with "-" and an ordinal one with
		// " ". For example, cardinal 47 reads "forty-seven".
		String str = ((!flag && !this.usesSpecialOne()) == true ? this.getSeparator() : this.getCompoundSeparator());
		// Languages using the special "one" put the unit before the tens.
		String str2 = ((this.usesSpecialOne() == true)
				? (this.unitWord(value2, true) + str + this.tensWord(value, flag))
				: (this.tensWord(value, flag) + str + this.unitWord(value2, flag)));
		// The separator from earlier text is the word separator when needsCompoundSeparator holds,
		// otherwise the plain separator; both default to a space.
		String separator = ((flag5 == true) ? this.getWordSeparator() : this.getSeparator());
		NumberWords.appendSeparated(builder, str2, true, separator);
	}

	private boolean needsCompoundSeparator(boolean flag, boolean flag2) {
		// True only for the plain form with flag2 set, in a language without the special one.
		if ((((flag2 && flag) && !this.usesSpecialOne())) == true) {
			return true;
		}

		return false;
	}

	void appendSuffix(StringBuilder builder) {
		String ordinalSuffix = this.getOrdinalSuffix();
		NodeUtils.append(builder, ordinalSuffix);
	}

	final void appendPart(StringBuilder builder, String value, boolean flag) {
		NumberWords.appendSeparated(builder, value, flag, this.getSeparator());
	}

	protected static void appendSeparated(StringBuilder builder, String value, boolean flag, String separator) {
		// With an empty builder, "seven" is appended bare. With "forty" already present and
		// separator " ", the result is "forty seven".
		if ((flag && builder.length() != 0) == true) {
			NodeUtils.append(builder, separator);
		}

		NodeUtils.append(builder, value);
	}

	protected final String unitWord(int value, boolean flag) {
		// Unit tables start at one, so value 1 reads index 0. The value must lie between 1 and the
		// table's length, or indexing throws.
		int num = value - 1;
		if ((flag == true) ? true : false) {
			String[] words = this.getUnitWords();
			return words[num];
		} else {
			String[] ordinalWords = this.getOrdinalUnitWords();
			return ordinalWords[num];
		}

	}

	protected final String tensWord(int value, boolean flag) {
		// Tens tables start at digit 2, so 2 reads index 0 and 9 reads index 7.
		int num = value - 2;
		if ((flag == true) ? true : false) {
			String[] words = this.getTensWords();
			return words[num];
		} else {
			String[] ordinalWords = this.getOrdinalTensWords();
			return ordinalWords[num];
		}

	}

	protected abstract String getOrdinalSuffix();

	abstract boolean isOrdinal();

	protected boolean usesSpecialOne() {
		return false;
	}

	protected String getSeparator() {
		return " ";
	}

	protected String getCompoundSeparator() {
		return "-";
	}

	protected String getWordSeparator() {
		return " ";
	}

	boolean usesPlural() {
		return false;
	}

	boolean hasZeroWord() {
		return false;
	}

	abstract String getConjunction();

	abstract String getZeroWord(boolean isDecimal);

	boolean allowsZeroSkip() {
		return false;
	}

	boolean shouldSkip(boolean nested, int value, ArrayList<Integer> integers, int index) {
		// Returns false only when the call is not nested and the language allows skipping zero;
		// every other case returns true.
		if ((!nested && this.allowsZeroSkip()) == true) {
			return false;
		}

		return true;
	}

	abstract String formatGroup(int value, boolean isOrdinalContext, int groupIndex, ArrayList<Integer> groups);

	String formatLong(long value, boolean isDecimal) {
		return "";
	}

	String formatFraction(long value, boolean isDecimal) {
		return "";
	}

	protected abstract String[] getOrdinalUnitWords();

	protected abstract String[] getUnitWords();

	protected abstract String[] getOrdinalTensWords();

	protected abstract String[] getTensWords();

	protected static boolean allZeros(ArrayList<Integer> groups, int start) {
		// Checks groups from index 0 up to, but not including, start, and an empty range counts as
		// all zeros. For example, [0, 0, 5] gives true for start 2 and false for start 3.
		boolean flag = true;
		int num = 0;
		while (true) {
			if (num >= start) {
				break;
			}

			int v = groups.get(num);
			if ((v == 0) == true) {
				num = num + 1;
			} else {
				flag = false;
				break;
			}
		}

		return flag;
	}

}
