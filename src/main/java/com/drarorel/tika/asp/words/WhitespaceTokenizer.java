/*
 * Walks a string one run at a time. Each moveNext call advances position past a run and stores it,
 * and getToken and isTokenSpace then read that run.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Splits text into alternating runs of space and non-space. Only spaces next to another space form
 * a space run. For "a  b c" the runs are "a", "  " and "b c".
 */
final class WhitespaceTokenizer
{
	WhitespaceTokenizer(String value, boolean trailEnabled)
	{
		StringUtil2.isNotEmpty(value);
		// The value must not be null, because moveNext reads its length.
		text = value;
		boundary = trailEnabled;
	}

	final boolean moveNext()
	{
		// Once the end is reached the token is cleared, and later calls keep returning false.
		if (position >= text.length())
		{
			current = null;
			currentIsSpace = false;
			return false;
		}

		int start = position;
		// The first character decides which kind of run this is. The run then extends while the
		// kind stays the same.
		currentIsSpace = isSpaceAt(start);
		do
			position++;
		while (position < text.length() && isSpaceAt(position) == currentIsSpace);

		int length = position - start;
		current = text.substring(start, start + length);
		return true;
	}

	/**
	 * A single space is treated as text unless it is at index 0 and trailEnabled was set.
	 */
	private boolean isSpaceAt(int index)
	{
		if (text.charAt(index) == ' ')
		{
			boolean nbsp;
			if ((nbsp = index + 1 < text.length() && text.charAt(index + 1) == ' '))
				return true;
			// A space not followed by another space looks at the previous character. At index 0 it
			// uses trailEnabled, so " a" with trailEnabled set gives " " as a space run and then
			// "a".
			return index - 1 >= 0
				? text.charAt(index - 1) == ' '
				: boundary;
		}
		return false;
	}

	final String getToken()
	{
		return current;
	}
	final boolean isTokenSpace()
	{
		return currentIsSpace;
	}

	private String text;
	private boolean boundary;
	private int position;
	private String current;
	private boolean currentIsSpace;
}
