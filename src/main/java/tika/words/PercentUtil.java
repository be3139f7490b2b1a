/*
 * Static conversions for values written either as percent text or as plain numbers scaled by
 * 100000, plus scaling and rounding helpers. parseValue chooses the form by matching
 * PERCENT_PATTERN, and format writes the chosen form back.
 */
package tika.words;

final class PercentUtil
{
	private static double parsePercent(String text, double defaultValue)
	{
		if (!isPercent(text))
			return defaultValue;
		text = text.substring(0, text.length() - 1);

		// example: -9.999% => -0.09999
		return tika.words.internal.NumberParser.parseDouble(text) / 100.0;
	}

	private static boolean isPercent(String text)
	{
		if (tika.words.internal.StringUtil.hasText(text) && PERCENT_PATTERN.matches(text))
			return true;
		return false;
	}

	/**
	 * Percent text such as "50%" gives 0.5, and compliance.ensureAtLeastOne is called when
	 * compliance is non-null. Anything else goes to parseNumber, so "50000" also gives 0.5, and
	 * unparsable text returns dfault.
	 */
	static double parseValue(String value, double dfault, SaveCompliance compliance)
	{
		if (isPercent(value))
		{
			if (compliance != null)
				compliance.ensureAtLeastOne();
			return parsePercent(value, dfault);
		}
		return parseNumber(value, dfault);
	}

	static double parseValue(String value, SaveCompliance compliance)
	{
		return parseValue(value, 0.0, compliance);
	}

	private static String formatPercent(double value)
	{
		return tika.words.internal.NumberParser.formatNumber(value * 100.0) + "%";
	}

	static String format(double value, boolean percent)
	{
		if (percent)
			return formatPercent(value);
		return tika.words.internal.NumberParser.formatFixed(value * 100000.0, 0);
	}

	static double fromEmu(double value)
	{
		return value / 100000.0;
	}

	private static double parseNumber(String text, double dfault)
	{
		double value = tika.words.internal.NumberParser.tryParse(text);
		if (!Double.isNaN(value))
			return value / 100000.0;
		return dfault;
	}

	static double toEmu(double value)
	{
		return value * 100000.0;
	}

	/**
	 * Divides by 100 and rounds, so 300 gives 3; fromIntUnits multiplies back, so 3 gives 300.
	 */
	static int toIntUnits(double value)
	{
		return tika.words.internal.MathUtil.roundToInt(value * 10.0 / 1000.0);
	}

	static double fromIntUnits(double value)
	{
		return value * 1000.0 / 10.0;
	}

	static double roundValue(double value)
	{
		return tika.words.internal.MathUtil2.round(value, 5, tika.words.internal.Rounding.MODE_HALF);
	}

	/**
	 * An optional minus, digits, an optional fraction, then a percent sign; "+5%" and ".5%" do not
	 * match.
	 */
	private static tika.words.internal.RegexPattern PERCENT_PATTERN = new tika.words.internal.RegexPattern("-?[0-9]+(\\.[0-9]+)?%", 0);
}
