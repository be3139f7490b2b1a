/*
 * Gives the NumberWords base its Dutch word tables and joining rules: units, ordinals, tens and
 * scale words, a space separator, "nul" for zero and "en" as connector. The append overrides write
 * hundreds, units, tens and compounds into the supplied StringBuilder, with the unit word placed
 * before the tens word.
 */
package tika.words.internal;

import java.util.ArrayList;

final class DutchNumberFormatter extends NumberWords
{
	@Override
	final boolean useConnector(boolean hasFollowing, int number, ArrayList<Integer> drilldown, int depth)
	{
		// Numbers 1 to 19 and 100 to 119 never take a connector. Other numbers keep the caller's
		// hasFollowing, except that from 200 upward it is cleared when the second character of
		// SdtValueParser.digits(number) is '0' or '1'.
		if ((number <= 0 || number > 19) && (number < 100 || number > 119))
		{
			if (number >= 200)
			{
				char second = SdtValueParser.digits(number).charAt(1);
				if (second == '0' || second == '1')
				{
					hasFollowing = false;
				}
			}
			return hasFollowing;
		}
		return false;
	}

	@Override
	final void appendHundreds(StringBuilder sb, int num, boolean hasFollowing, boolean suffix, boolean hasAnd, boolean or, boolean notDigit0, ArrayList<Integer> stack, int maxLevel)
	{
		// Hundreds are the unit word followed by "honderd", and every flag argument is ignored.
		appendWord(sb, unitWord(num, true), false);
		appendWord(sb, "honderd", false);
	}

	@Override
	protected final String getSeparator()
	{
		return " ";
	}

	@Override
	final String getZero(boolean suffix)
	{
		return "nul";
	}

	@Override
	protected final String getOrdinalSuffix()
	{
		return "ste";
	}

	@Override
	final boolean hasConnector()
	{
		return true;
	}

	@Override
	final String getConnector()
	{
		return "en";
	}

	@Override
	protected final String getEmpty()
	{
		return "";
	}

	@Override
	protected final String[] getOrdinalWords()
	{
		return ordinals;
	}

	@Override
	protected final String[] getCardinalWords()
	{
		return cardinals;
	}

	@Override
	protected final String[] getTensWords()
	{
		return tens;
	}

	@Override
	protected final String[] getTensWordsAlt()
	{
		return tens;
	}

	@Override
	final String getScaleWord(int alt, boolean c, int index, ArrayList<Integer> drilldown)
	{
		// alt counts from 1: 1 selects "duizend", 2 "miljoen" and 3 "miljard". Any other value
		// throws ArrayIndexOutOfBoundsException.
		return scaleWords[alt - 1];
	}

	@Override
	final boolean isSpaced()
	{
		return true;
	}

	@Override
	protected final void appendUnits(StringBuilder sb, int num, int tensVal, boolean suffix, boolean hasAnd, boolean or, boolean notDigit0, ArrayList<Integer> stack, int maxLevel)
	{
		appendWord(sb, unitWord(num, suffix), false, "");
	}

	@Override
	protected final void appendTens(StringBuilder sb, int num, int tensVal, boolean suffix, boolean hasAnd, boolean or, boolean notDigit0, ArrayList<Integer> stack, int maxLevel)
	{
		appendWord(sb, tensWord(num, suffix), false);
	}

	@Override
	protected final void appendCompound(StringBuilder sb, int num2, int unitsVal, int ord, boolean suffix, boolean hasAnd, boolean or, boolean notDigit0, ArrayList<Integer> stack, int numOrd)
	{
		String units = unitWord(unitsVal, suffix);
		// The last letter of the unit word decides the connector's spelling.
		char last = units.charAt(units.length() - 1);
		// Units, connector and tens are built as one unbroken word, and a unit ending in 'e' takes
		// "ën". For example, "twee" and "twintig" give "tweeëntwintig". The "ste" tail is added
		// only when suffix is false.
		appendWord(sb, units + (last == 'e' ? "ën" : "en") + tensWord(num2, suffix) + (suffix ? "" : "ste"), false, "");
	}

	/**
	 * cardinals and ordinals hold one through nineteen starting at index 0, and tens starts at
	 * twenty.
	 */
	private static String[] cardinals = {"één", "twee", "drie", "vier", "vijf", "zes", "zeven", "acht", "negen", "tien", "elf", "twaalf", "dertien", "veertien", "vijftien", "zestien", "zeventien", "achttien", "negentien"};

	private static String[] ordinals = {"eerste", "tweede", "derde", "vierde", "vijfde", "zesde", "zevende", "achtste", "negende", "tiende", "elfde", "twaalfde", "dertiende", "veertiende", "vijftiende", "zestiende", "zeventiende", "achttiende", "negentiende"};

	private static String[] tens = {"twintig", "dertig", "veertig", "vijftig", "zestig", "zeventig", "tachtig", "negentig"};

	private static String[] scaleWords = {"duizend", "miljoen", "miljard"};
}
