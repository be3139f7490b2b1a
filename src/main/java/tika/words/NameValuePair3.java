/*
 * Holds a key and value that nothing in the class changes after construction, created only through
 * parse from a colon-separated expression.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class NameValuePair3
{
	private NameValuePair3(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	final String getName()
	{
		return key;
	}

	final String getValue()
	{
		return value;
	}

	/** Parse name-value pair delimited by colon. */
	static NameValuePair3 parse(String tokenExpression)
	{
		String[] parts;
		// Input without a colon yields fewer than two parts and returns null, and any parts after
		// the second are ignored.
		if ((parts = MessageFormatter.split(tokenExpression, ':')).length < 2)
			return null;

		String key = MessageFormatter.decodeToken(parts[0]), value = MessageFormatter
			.decodeToken(parts[1]);

		// A pair is built only when both decoded halves have text, so "a:" gives null.
		return StringUtil.hasText(key) && StringUtil.hasText(value)
			? new NameValuePair3(key, value)
			: null;
	}

	private String key, value;
}
