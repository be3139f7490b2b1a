package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;

/**
Matches leading list numbers such as 1.2.3 in a paragraph label.
Returns the matched terms without their delimiters.
*/
final class NumberingDetector extends ListPattern
{
	NumberingDetector()
	{
		super(false, true, 0);
	}

	@Override
	final boolean matches(String label)
	{
		// Only the label "1" starts this pattern.
		return "1".equals(label);
	}

	@Override
	final String extractText(String label)
	{
		// MIN_VALUE signals an unparsable label, which gives an empty result.
		int num = com.drarorel.tika.asp.words.internal.IntParser.parseInt(label);
		if (num == Integer.MIN_VALUE) return "";
		return java.lang.Integer.toString(num + 1);
	}

	@Override
	final ListMatch matchLabel(String paraText)
	{
		if (com.drarorel.tika.asp.words.internal.IntParser.isExcluded(paraText)) return null;
		// Labels starting with zero are never treated as list numbers.
		if (paraText.length() > 0 && paraText.charAt(0) == '0') return null; //labels starting with zero are not list numbers
		ArrayList<String> terms = new ArrayList<String>();
		int end = 0;
		String text = paraText;
		RegexMatcher m;
		char lastTermDelimiter = (char) 0;
		// Each match is a run of digits followed by a dot, whitespace or the end of the text, e.g.
		// "1.2.3. Intro" yields 1, 2 and 3.
		while ((m = numberPattern.match(text)).isFound())
		{
			end += m.getValue().length();
			lastTermDelimiter = m.getValue().charAt(m.getValue().length() - 1);
			// A term ending in whitespace is kept whole; otherwise its last character (the dot) is
			// dropped.
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(terms, com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(lastTermDelimiter) ? m.getValue() : m.getValue().substring(0, 0 + (m.getValue().length() - 1)));
			text = MessageFormatter.remove(text, 0, m.getLength());

			// A term ending in a space ends the label, so any text after it is not scanned.
			if (com.drarorel.tika.asp.words.internal.StringUtil2.endsWith(m.getValue(), " ", true)) break;
		}
		if (terms.size() == 0) return null;
		// Unless whitespace numbering is enabled, the last term must end with a dot.
		if (!getDetectNumberingWithWhitespaces() && lastTermDelimiter != '.') return null;

		String[] termsArray = new String[terms.size()];
		for (int i = 0; i < terms.size(); i++)
			termsArray[i] = terms.get(i);
		return new ListMatch(termsArray, MessageFormatter.trim(paraText.substring(0, 0 + end)));
	}

	private RegexPattern numberPattern = new RegexPattern("^\\d+(\\.|\\s|(?!.))", 0);

	@Override
	final String formatNumber(int number)
	{
		String result = "";
		// Appends the level placeholders, chars 0 through number, each followed by a dot, so the
		// result has number + 1 terms and level 1 shows labels such as 2.1.
		for (int i = 0; i <= number; i++)
		{
			result = MessageFormatter.concat(result, com.drarorel.tika.asp.words.internal.NodeUtils.charToString(i) + ".");
		}
		return result;
	}
}
