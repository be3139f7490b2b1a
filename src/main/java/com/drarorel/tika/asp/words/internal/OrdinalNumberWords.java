/*
 * Supplies English word tables and ordinal rules to NumberWords: plain and ordinal words for 1 to
 * 19 and for twenty to ninety, plus thousand, million and billion as scale words. Its overrides
 * leave out the special-one handling, so unit and tens words are each appended as a separate word.
 * A compound always uses the plain tens word together with the chosen unit form. The hundreds word
 * is "hundred" unless both the decimal and ordinal flags are false, when it becomes "hundredth".
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class OrdinalNumberWords extends NumberWords {
	@Override
	protected final void appendUnitOnly(StringBuilder builder, int value, int value2, boolean flag, boolean flag2,
			boolean flag3, boolean flag4, ArrayList<Integer> integers, int value5) {
		// When flag is true, UNITS is used, otherwise ORDINAL_UNITS: 3 gives "three" or "third".
		String str = this.unitWord(value, flag);
		this.appendPart(builder, str, true);
	}

	@Override
	protected final void appendTensOnly(StringBuilder builder, int value, int value2, boolean flag, boolean flag2,
			boolean flag3, boolean flag4, ArrayList<Integer> integers, int value5) {
		String str = this.tensWord(value, flag);
		this.appendPart(builder, str, true);
	}

	@Override
	protected final void appendCompound(StringBuilder builder, int value, int value2, int value3, boolean flag,
			boolean flag2, boolean flag3, boolean flag4, ArrayList<Integer> integers, int value4) {
		// With the default separators, both choices put a space before the compound.
		boolean flag5 = flag2 && flag;
		// The tens part stays plain and only the unit follows flag, so 42 becomes "forty-two" or
		// "forty-second".
		String str = (this.tensWord(value, true) + this.getCompoundSeparator() + this.unitWord(value2, flag));
		String separator = ((flag5 == true) ? this.getWordSeparator() : this.getSeparator());
		NumberWords.appendSeparated(builder, str, true, separator);
	}

	@Override
	final void appendHundreds(StringBuilder builder, int value, boolean isDecimal, boolean isOrdinal, boolean isEmpty,
			boolean isZeroScale, boolean checks, ArrayList<Integer> integers, int value62) {
		boolean flag7 = isDecimal || isOrdinal;
		// The hundreds digit is always a plain word, giving for example "three hundred" or "three
		// hundredth".
		String str = this.unitWord(value, true);
		this.appendPart(builder, str, true);
		String str2 = OrdinalNumberWords.hundredWord(flag7);
		this.appendPart(builder, str2, true);
	}

	@Override
	final String getConjunction() {
		return "and";
	}

	@Override
	final String getZeroWord(boolean cardinal) {
		// Gives the same word whatever the argument.
		return "zero";
	}

	@Override
	final String formatGroup(int scale, boolean isFirstGroup, int groupOrder, ArrayList<Integer> groups) {
		// Scale 1 gives "thousand", 2 gives "million" and 3 gives "billion"; any other scale
		// throws ArrayIndexOutOfBoundsException.
		return SCALES[scale - 1];
	}

	@Override
	protected final String getOrdinalSuffix() {
		return "th";
	}

	@Override
	final boolean isOrdinal() {
		return true;
	}

	@Override
	protected final String[] getUnitWords() {
		return OrdinalNumberWords.UNITS;
	}

	@Override
	protected final String[] getOrdinalUnitWords() {
		return OrdinalNumberWords.ORDINAL_UNITS;
	}

	@Override
	protected final String[] getTensWords() {
		return OrdinalNumberWords.TENS;
	}

	@Override
	protected final String[] getOrdinalTensWords() {
		return OrdinalNumberWords.ORDINAL_TENS;
	}

	private static String hundredWord(boolean isDecimal) {
		return ((isDecimal == true) ? "hundred" : "hundredth");
	}

	private static String[] UNITS = new String[] { "one", "two", "three", "four", "five", "six", "seven", "eight",
			"nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen",
			"nineteen" };

	private static String[] ORDINAL_UNITS = new String[] { "first", "second", "third", "fourth", "fifth", "sixth",
			"seventh", "eighth", "ninth", "tenth", "eleventh", "twelfth", "thirteenth", "fourteenth", "fifteenth",
			"sixteenth", "seventeenth", "eighteenth", "nineteenth" };

	private static String[] TENS = new String[] { "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty",
			"ninety" };

	private static String[] ORDINAL_TENS = new String[] { "twentieth", "thirtieth", "fortieth", "fiftieth", "sixtieth",
			"seventieth", "eightieth", "ninetieth" };

	private static String[] SCALES = new String[] { "thousand", "million", "billion" };
}
