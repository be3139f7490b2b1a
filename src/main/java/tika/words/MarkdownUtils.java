package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.CharUtils;
import tika.words.internal.CompareOptions;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

/**
 * Contains various utility functions.
 */
final class MarkdownUtils
{
	static char headingChar(int level)
	{
		switch (level)
		{
			case 1:
				return '=';

			case 2:
				return '-';

			default:
				throw new IllegalStateException(
						MessageFormatter.format("Invalid level for a SetextHeading: '{0}'", level));
		}
	}

	static int delimiterPriority(char delim)
	{
		if (CharUtils.isWhitespace(delim))
			return 0;

		switch (delim)
		{
			case '*':
				return 3;

			case '+':
				return 2;

			case '.':
				return 4;

			case ')':
				return 5;

			default:
				return 1;
		}
	}

	static int closeDelimiterPriority(char delim)
	{
		if (CharUtils.isWhitespace(delim))
			return 0;

		switch (delim)
		{
			case ')':
				return 5;

			default:
				return 4;
		}
	}

	static int openDelimiterPriority(char delim)
	{
		if (CharUtils.isWhitespace(delim))
			return 0;

		switch (delim)
		{
			case '*':
				return 3;

			case '+':
				return 2;

			default:
				return 1;
		}
	}

	static char listMarkerChar(int marker)
	{
		switch (marker)
		{
			case 3:
				return '*';

			case 2:
				return '+';

			case 1:
				return '-';

			case 4:
				return '.';

			case 5:
				return ')';

			case 0:
				return ' ';

			default:
				throw new IllegalStateException(
						MessageFormatter.format("Unknown list marker: '{0}'", marker));
		}
	}

	static byte styleCategory(Style style)
	{
		if (style != null)
		{
			if (style.getName().startsWith("Quote"))
				return 16;

			if (style.getName().startsWith("List"))
				return 22;

			if (style.getName().startsWith("IndentedCode"))
				return 20;

			if (style.getName().startsWith("FencedCode"))
				return 21;

			if (style.getName().startsWith("SetextHeading"))
				return 15;

			if (style.getName().startsWith("InlineCode"))
				return 4;

			if (style.isHeading())
				return 14;
		}
		return 12;
	}

	static boolean isOrderedMarker(char c)
	{
		return c == '.' || c == ')';
	}

	static boolean isBulletListStart(StringBuilder value)
	{
		if (value.length() < 2)
			return false;

		if (!isBulletMarker(value.charAt(0)))
			return false;

		if (!StringUtil.isSpace(value.charAt(1)))
			return false;

		return true;
	}

	static boolean isOrderedListStart(StringBuilder value)
	{
		int index;
		for (index = 0; index < value.length(); ++index)
		{
			if (!StringUtil.isDigit(value.charAt(index)))
				break;
		}

		if (index == 0 || index >= 10)
			return false;

		if (index + 1 >= value.length())
			return false;

		if (!isOrderedMarker(value.charAt(index)))
			return false;

		if (!StringUtil.isSpace(value.charAt(index + 1)))
			return false;

		return true;
	}

	static boolean bothLetterOrDigit(char c1, char c2)
	{
		return Character.isLetterOrDigit(c1) && Character.isLetterOrDigit(c2);
	}

	static int flankingType(char prevChar, char followingChar)
	{
		boolean left = isLeftFlanking(prevChar, followingChar);
		boolean right = isRightFlanking(prevChar, followingChar);

		if (left && right)
			return 3;

		if (left)
			return 1;

		if (right)
			return 2;

		return 0;
	}

	static String trimSingleSpace(String value)
	{
		if (StringUtil.isNullOrEmpty(value = MessageFormatter.replace(value, '\u000B', ' ')))
			return value;

		if (value.length() < 2 || value.charAt(0) != ' ' || value.charAt(value.length() - 1) != ' ')
			return value;

		return value.substring(1, 1 + (value.length() - 2));
	}

	static int charWidth(char c)
	{
		return c == '\t' ? 4 : 1;

	}

	static int textWidth(String text)
	{
		if (!StringUtil.hasChars(text))
			return 0;

		int width = 0;
		for (int i = 0; i < text.length(); i++)
		{
			width += charWidth(text.charAt(i));
		}

		return width;
	}

	static int advanceByWidth(String text, int i, int width)
	{
		if (!StringUtil.hasChars(text))
			return 0;

		int offset = i;

		while (width > 0 && offset < text.length())
		{
			width -= charWidth(text.charAt(offset++));
		}

		return offset - i;
	}

	static String escapeDoubleQuotes(String text)
	{
		if (text == null)
			return null;

		return text.replace("\\\"", "\"").replace("\"", "\\\"");
	}

	static String unescapeLinkPart(String text)
	{
		if (text == null)
			return null;

		return text.replace("\\'", "'").replace("\\)", ")");
	}

	static String escapeAngleParens(String text)
	{
		return escapeChars(text, angleParenChars);
	}

	static String unescapeAll(String text)
	{
		return unescapeChars(text, escapableChars);
	}

	static String escapeBrackets(String text)
	{
		return escapeChars(text, bracketChars);
	}

	static String unescapeBrackets(String text)
	{
		return unescapeChars(text, bracketChars);
	}

	private static String[] escapableChars = new String[] { "'", ".", "+", "-", "=", "*", "_", "`", "~", ":", "!", "#", "$", "%",
			"&", "@", "/", "?", "^", "|", ";", "\\", "\"", "<", ">", "[", "]", "(", ")", "{", "}" };

	private static char[] emphasisChars = new char[] { '*', '_' };

	static int indexOfWhitespace(String text, int i, int end)
	{
		if (text != null)
		{
			for (int index = i; index <= end; index++)
			{
				if (isWhitespace(text.charAt(index)))
					return index;
			}
		}

		return -1;
	}

	static int indexOfNonWhitespace(String text, int i, int end)
	{
		if (text != null)
		{
			for (int index = i; index <= end; index++)
			{
				if (!isWhitespace(text.charAt(index)))
					return index;
			}
		}

		return -1;
	}

	static boolean isWhitespace(char character)
	{
		switch (character)
		{
			case ' ':
			case '\t':
			case '\n':
			case '\u000B':
			case '\f':
			case '\r':
				return true;

			default:
				return false;
		}
	}

	static int orderedListNumber(String text, String startMarker)
	{
		final int index = MessageFormatter.indexOf(text, startMarker, CompareOptions.INVARIANT_CULTURE_IGNORE_CASE);

		if (index == -1)
			return -1;

		int offset = index + startMarker.length();

		if (offset < text.length() && text.charAt(offset) == '.')
			offset++;

		int digits = 0;
		while (offset + digits < text.length())
		{
			if (!StringUtil.isDigit(text.charAt(offset + digits)))
				break;

			digits++;
		}

		if (digits == 0)
			return 0;

		String digitPart = text.substring(offset, offset + digits);
		return NumberParser.parseInt(digitPart);
	}

	static boolean isBalancedParens(String text, int i, int end, char open, char endChar)
	{
		int balance = 0;

		char lastChar = '\0';

		for (int index = i; index <= end; index++)
		{
			char c = text.charAt(index);

			boolean escape = lastChar == '\\';
			lastChar = c;
			if (escape)
				continue;

			if (c == '(')
				balance++;
			else if (c == ')')
				balance--;

			if (balance < 0)
				return false;
		}

		return balance == 0;
	}

	static boolean isBalancedBrackets(LinkedNode open, LinkedNode close, char startChar, char endChar)
	{
		String text = open.getText();

		int i = open.getEnd() + 1;
		int last = close.getStart() - 1;
		int balance = 0;

		char lastChar = '\0';

		for (int index = i; index <= last; index++)
		{
			int max = maxPriorityAt(index, open, close);

			// characters inside a span of higher priority are not counted
			if (max > close.getPriority())
			{
				lastChar = '\0';
				continue;
			}

			char c = text.charAt(index);

			boolean escape = lastChar == '\\';
			lastChar = c;
			if (escape)
				continue;

			if (c == '[')
				balance++;
			else if (c == ']')
				balance--;

			if (balance < 0)
				return false;
		}

		return balance == 0;
	}

	static boolean isEscaped(String text, int i)
	{
		if (i >= 0)
			text.length();

		int last = -1;

		for (int index = i - 1; index >= 0; index--)
		{
			char c = text.charAt(index);

			if (c != '\\')
			{
				last = index;
				break;
			}
		}

		// odd number of preceding backslashes
		int length = i - last + 1;

		return length % 2 == 1;
	}

	static boolean containsUnescaped(String text, int i, int end, char... anyChars)
	{
		char lastChar = '\0';

		for (int index = i; index <= end; index++)
		{
			char c = text.charAt(index);

			boolean escape = lastChar == '\\';
			lastChar = c;

			if (escape)
				continue;

			if (ArrayUtil.contains(anyChars, c))
				return true;
		}

		return false;
	}

	static boolean isEmphasisChar(char c)
	{
		return ArrayUtil.contains(emphasisChars, c);
	}

	static StringBuilder removeEscapes(String text)
	{
		StringBuilder result = new StringBuilder();

		if (text.length() == 0)
			return result;

		char lastChar = text.charAt(0);

		for (int i = 1; i < text.length(); i++)
		{
			char c = text.charAt(i);

			boolean escape = lastChar == '\\';

			if (!escape || !ArrayUtil.contains(emphasisChars, c))
				result.append(lastChar);

			lastChar = c;
		}

		result.append(lastChar);
		return result;
	}

	static LinkedNode findOpener(int i, LinkedNode open, LinkedNode close)
	{
		LinkedNode firstStart = open.endsBefore(close) ? open : close;
		LinkedNode lastStart = open == firstStart ? close : open;

		LinkedNode node = (LinkedNode) firstStart.getNext();

		while (node != lastStart)
		{
			if (!node.isUnset() && node.isLinked() && node.getType() == 6)
				return node;

			node = (LinkedNode) node.getNext();
		}

		return null;
	}

	private static int maxPriorityAt(int offset, LinkedNode open, LinkedNode close)
	{
		open.endsBefore(close);

		int priority = Integer.MIN_VALUE;
		LinkedNode node = open;

		while (node != close)
		{
			if (!node.isUnset() && node.isLinked() && node.getEnd() < offset && offset < node.getLinked().getStart())
			{
				priority = Math.max(priority, node.getPriority());
			}
			node = (LinkedNode) node.getNext();
		}

		return priority;
	}

	private static String escapeChars(String text, String[] escapableChars)
	{
		String result = text;

		for (String str : escapableChars)
			result = result.replace(str, MessageFormatter.format("{0}{1}", '\\', str));

		return result;
	}

	private static String unescapeChars(String text, String[] escapableChars)
	{
		String result = text;

		if (text.contains(Character.toString('\\')))
		{
			for (String str : escapableChars)
				result = result.replace(MessageFormatter.format("{0}{1}", '\\', str), str);
		}

		return result;
	}

	private static boolean isBulletMarker(char c)
	{
		return c == '-' || c == '+' || c == '*';
	}

	private static boolean isLeftFlanking(char lastChar, char nextChar)
	{
		if (CharUtils.isWhitespace(nextChar))
			return false;

		if (isPunctuationChar(nextChar) && (!CharUtils.isWhitespace(lastChar) && !isPunctuationChar(lastChar)))
			return false;

		return true;
	}

	private static boolean isRightFlanking(char lastChar, char nextChar)
	{
		if (CharUtils.isWhitespace(lastChar))
			return false;

		if (isPunctuationChar(lastChar) && (!CharUtils.isWhitespace(nextChar) && !isPunctuationChar(nextChar)))
			return false;

		return true;
	}

	private static boolean isPunctuationChar(char value)
	{
		switch (value)
		{
			default:
				return CharUtils.isPunctuation(value);

			case '$':
			case '+':
			case '<':
			case '=':
			case '>':
			case '\\':
			case '^':
			case '`':
			case '|':
			case '~':
				return true;
		}
	}

	private static String[] angleParenChars = new String[] { "(", ")", "<", ">" };

	private static String[] bracketChars = new String[] { "[", "]" };
}
