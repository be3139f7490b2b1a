/*
 * Converts scale values between strings and doubles. A percent string such as "50%" becomes 0.5.
 * Any other string is read as a fixed-point number in hundred-thousandths, so "50000" also becomes
 * 0.5. Formatting goes the other way, and further helpers convert between the double form, raw
 * fixed-point numbers and integer units.
 */
package com.drarorel.tika.asp.words;

final class PercentConverter {
	private static double parsePercent(String value, double defaultValue) {
		if (!isPercent(value)) {
			return defaultValue;
		}
		// isPercent has already matched, so the last character is the '%' being dropped: "-12.5%"
		// becomes "-12.5", which divides to -0.125.
		value = value.substring(0, 0 + (value.length() - 1));
		return com.drarorel.tika.asp.words.internal.IntParser.parseDouble(value) / 100;
	}

	private static boolean isPercent(String value) {
		return com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(value) && percentPattern.isMatch(value);
	}

	static double parseScaleOrDefault(String value, double defaultValue, DocumentCompliance compliance) {
		// The compliance check runs only for the percent form, and a null compliance skips it.
		if (isPercent(value)) {
			if (compliance != null) {
				compliance.ensureBasicCompliance();
			}
			return parsePercent(value, defaultValue);
		}
		return parseFixedOr(value, defaultValue);
	}

	static double parseScale(String value, DocumentCompliance compliance) {
		return parseScaleOrDefault(value, 0, compliance);
	}

	private static String formatPercent(double value) {
		return com.drarorel.tika.asp.words.internal.IntParser.formatDouble(value * 100) + "%";
	}

	static String formatScale(double value, boolean formatAsPercent) {
		if (formatAsPercent) {
			return formatPercent(value);
		}
		// With 0 decimals, 0.5 formats as "50000", which parseFixedOr reads back as 0.5.
		return com.drarorel.tika.asp.words.internal.IntParser.formatFixed(value * 100000.00, 0);
	}

	static double fromFixedPoint(double value) {
		return value / 100000;
	}

	private static double parseFixedOr(String value, double defaultValue) {
		double result;
		// A value that does not parse gives NaN and so the default: "75000" yields 0.75, while
		// "abc" yields defaultValue.
		double parsedValue = com.drarorel.tika.asp.words.internal.IntParser.parseDoubleOrNaN(value);
		if (!(Double.isNaN(parsedValue))) {
			result = parsedValue / 100000;
		} else {
			result = defaultValue;
		}
		return result;
	}

	static double toFixedPoint(double value) {
		return value * 100000;
	}

	static int toIntUnits(double value) {
		// value * 10 / 1000 is value / 100, so 50000 becomes 500. fromIntUnits multiplies by 100
		// and turns 500 back into 50000.
		return com.drarorel.tika.asp.words.internal.DoubleUtil.toInt(value * 10 / 1000);
	}

	static double fromIntUnits(double value) {
		return value * 1000 / 10;
	}

	static double roundScale(double value) {
		return com.drarorel.tika.asp.words.internal.MathUtil.round(value, 5, com.drarorel.tika.asp.words.internal.NumericConstants.ROUNDING_MODE);
	}

	/**
	 * Accepts an optional minus sign, digits, an optional fraction with at least one digit, then
	 * '%'. A plus sign, an exponent or a space before '%' does not fit this pattern.
	 */
	private static com.drarorel.tika.asp.words.internal.RegexPattern percentPattern = new com.drarorel.tika.asp.words.internal.RegexPattern("-?[0-9]+(\\.[0-9]+)?%", 0);
}
