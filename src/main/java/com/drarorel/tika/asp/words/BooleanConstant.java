/*
 * Parsed expression that always evaluates to its fixed boolean, ignoring the registry, and prints
 * as a bare literal needing no parentheses.
 */
package com.drarorel.tika.asp.words;

final class BooleanConstant extends ParsedExpression
{
	BooleanConstant(boolean value)
	{
		this.value = value;
	}

	@Override
	final boolean matches(FeatureRegistry context)
	{
		return value;
	}

	@Override
	public final String toString()
	{
		return value ? "true" : "false";
	}

	@Override
	protected final boolean needsParentheses()
	{
		return false;
	}

	private boolean value;

}
