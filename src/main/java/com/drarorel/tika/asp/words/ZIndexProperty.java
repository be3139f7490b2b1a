/*
 * Describes the z-index property: its name, that it is not inherited, its auto default, and which
 * values it accepts.
 */
package com.drarorel.tika.asp.words;

/**
 * The stack order of a positioned box: auto or a number. Not inherited.
 */
final class ZIndexProperty extends PropertyDescriptor
{
	ZIndexProperty()
	{
		// The false marks the property as not inherited.
		super("z-index", false, CssValue.AUTO);
	}

	/**
	 * Accepts auto and type 3 values (numbers); fractional numbers are not checked here.
	 */
	@Override
	protected final boolean accepts(CssValue value)
	{
		return value.matches(CssValue.AUTO) || value.getValueType() == 3;
	}
}
