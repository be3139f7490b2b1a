/*
 * Holds a name, passed on to HtmlAttribute, and a fixed value that getValue returns unchanged on
 * every call.
 */
package com.drarorel.tika.asp.words;

/**
 * An attribute of the HTML output tree with a fixed text value.
 */
final class ValueAttribute extends HtmlAttribute
{
	ValueAttribute(String name, String value)
	{
		super(name);
		this.value = value;
	}

	@Override
	final String getValue()
	{
		return value;
	}

	private String value;
}
