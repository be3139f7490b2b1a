/*
 * Base for output attributes. Subclasses supply getValue, and write hands the name and that value
 * to the writer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * An attribute of an element of the HTML output tree: a name and the value it writes.
 */
abstract class HtmlAttribute
{
	protected HtmlAttribute(String name)
	{
		//Check it is string argument.
		StringUtil2.isNotEmpty(name);

		this.name = name;
	}

	/**
	 * Overridable; StyleAttribute overrides it to leave out empty styles.
	 */
	void write(HtmlDocumentWriter writer)
	{
		// getValue is called on every write, so the value is taken fresh each time.
		writer.writeAttributeIfNotEmpty(name, getValue());
	}

	private String name;

	final String getName()
	{
		return name;
	}

	abstract String getValue();
}
