package com.drarorel.tika.asp.words;

/**
 * Text of one run of adjacent characters sharing a style, with that style.
 */
final class TextRun4
{
	private String value;
	final String getValue()
	{
		return this.value;
	}

	private RunAttrCollection style;
	final RunAttrCollection getStyle()
	{
		return this.style;
	}

	public TextRun4(String value, RunAttrCollection style)
	{
		this.value = value;
		this.style = style;
	}
}
