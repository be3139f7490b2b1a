/*
 * Numbering format built on a single fixed delimiter character, so every number formats to that
 * character. A label is recognised only when the text starts with the delimiter and is followed by
 * one whitespace character, or also by a word character when allowNothingSeparator is false.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;

abstract class DelimiterMarker extends ListNumberingFormat
{
	protected DelimiterMarker(char delimiter)
	{
		this(delimiter, false);
	}

	protected DelimiterMarker(char delimiter, boolean allowNothingSeparator)
	{
		super(true, false, 23);

		mDelimiter = delimiter;
		String anyCharacter = allowNothingSeparator ? "\\s" : "(\\w|\\s)";
		mPattern = new RegexPattern(MessageFormatter.format("^\\u{0:X4}{1}", (int)mDelimiter, anyCharacter), 0);
	}
	
	@Override
	final NumberingMatch matchLabel(String text)
	{
		RegexMatcher m = mPattern.match(text);

		if (m.isFound())
			return new NumberingMatch(new String[]{ Character.toString(mDelimiter)},
					Character.toString(mDelimiter));

		return null;
	}
	
	@Override
	final boolean isValidLabel(String label)
	{
		return label.length() == 1 && label.charAt(0) == mDelimiter;
	}
	
	@Override
	final String normalizeLabel(String label)
	{
		return Character.toString(mDelimiter);
	}
			
	@Override
	final String formatNumber(int number)
	{
		return Character.toString(mDelimiter);
	}

	private char mDelimiter;
	private RegexPattern mPattern;
}
