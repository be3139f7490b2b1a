/*
 * Parses a "name: value" text into a name and value held in two fields; the private constructor
 * means parse is the only way to create one.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class StyleDeclaration
{
	private String name;
	private String value;

	private StyleDeclaration(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	final String getName()
	{
		return name;
	}

	final String getValue()
	{
		return value;
	}

	/**
	 * Splits on ':' and returns null unless there are at least two parts and both trimmed parts
	 * are non-empty. Parts after the second are ignored.
	 */
	static StyleDeclaration parse(String pair)
	{
		// "color: red" gives name "color" and value "red"; "color:" or "color" gives null.
		String[] parts = MessageFormatter.split(pair, ':');
		if (parts.length < 2)
		{
			return null;
		}

		String name = MessageFormatter.trim(parts[0]);
		String value = MessageFormatter.trim(parts[1]);

		// Trimming comes first, so a part of only spaces counts as empty.
		if (!StringUtil2.isNotEmpty(name) || !StringUtil2.isNotEmpty(value))
		{
			return null;
		}

		return new StyleDeclaration(name, value);
	}
}
