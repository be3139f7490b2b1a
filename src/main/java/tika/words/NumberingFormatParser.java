/*
 * Recognises ordered-list labels made of dot-separated numbers, such as "1.2.", and builds
 * matching dotted number text. matchLabel splits a label into numeric parts with numberPattern,
 * normalizeLabel advances a leading number by one, and formatNumber builds a dotted label of a
 * given depth.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

import java.util.ArrayList;

final class NumberingFormatParser extends ListNumberingFormat
{
	NumberingFormatParser()
	{
		super(false, true, 0);
	}

	/**
	 * Only the exact text "1" is accepted, so "01" or "1." return false.
	 */
	@Override
	final boolean isValidLabel(final String str)
	{
		return "1".equals(str);
	}

	@Override
	final String normalizeLabel(final String str)
	{
		int n;
		// parseLeadingInt signals that no number was found with Integer.MIN_VALUE, which maps to
		// an empty string; a parsed 7 gives "8".
		return (n = NumberParser.parseLeadingInt(str)) != Integer.MIN_VALUE ? Integer.toString(n + 1) : "";
	}

	@Override
	final NumberingMatch matchLabel(String str)
	{
		// A plain number is not treated as a list label
		if (NumberParser.isNumericString(str))
		{
			return null;
		}

		// Numbers started with zero are not recognized as ordered lists
		if (str.length() > 0 && str.charAt(0) == '0')
		{
			return null;
		}

		ArrayList<String> values = new ArrayList<String>();
		int matchLength = 0;
		RegexMatcher m;
		final String previous = str;
		char lastChar = (char)0;

		// Each pass consumes one digit run plus its terminator and keeps only the digits. For
		// "1.2. text" the passes take "1." and "2.", then " text" no longer matches, giving values
		// {"1","2"} and matched text "1.2.".
		while ((m = numberPattern.match(str)).isFound())
		{
			CollectionUtil.addItem(values, StringUtil.isDigit(lastChar = m.getValue().charAt(m.getValue().length() - 1)) ? m.getValue() : m.getValue().substring(0, 0 + ((m.getValue().length() - 1))));
			matchLength += m.getValue().length();
			//We want to move on to the beginning of the next match
			str = str.substring(m.getValue().length());
			if (StringUtil.containsText(m.getValue(), " ", true))
			{
				break;
			}
		}

		if (values.size() == 0)
		{
			return null;
		}
		// Unless whitespace-terminated numbering is enabled, the last part must end with a dot, so
		// "1.2 text" is rejected.
		if (!getDetectNumberingWithWhitespaces() && lastChar != '.')
		{
			return null;
		}

		String[] values1 = new String[values.size()];
		for (int i = 0; i < values.size(); i++)
		{
			values1[i] = values.get(i);
		}

		return new NumberingMatch(values1, MessageFormatter.copyString(previous.substring(0, 0 + matchLength)));
	}

	/**
	 * Appends one token for each level from 0 to index, each followed by a dot, so index 2 yields
	 * three dotted tokens.
	 */
	@Override
	final String formatNumber(final int index)
	{
		String result = "";
		for (int i = 0; i <= index; i++)
		{
			result = MessageFormatter.concatStrings(result, CollectionUtil.numberToken(i) + ".");
		}
		return result;
	}

	/**
	 * Matches a digit run followed by a dot, a whitespace character, or the end of the input.
	 */
	private RegexPattern numberPattern = new RegexPattern("^\\d+(\\.|\\s|(?!.))", 0);
}
