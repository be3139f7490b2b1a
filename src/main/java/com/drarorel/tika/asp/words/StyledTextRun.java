/*
 * Holds a run's text and its attribute collection exactly as given. Neither reference can be
 * changed after construction.
 */
package com.drarorel.tika.asp.words;

/**
 * Text of one run of adjacent characters sharing a style, with that style.
 */
final class StyledTextRun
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

	public StyledTextRun(String value, RunAttrCollection style)
	{
		this.value = value;
		this.style = style;
	}
}
