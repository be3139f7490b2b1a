/*
 * Combines two parsed expressions with a logical or. matches evaluates right only when left fails,
 * and toString joins the nested forms of both sides with " | ".
 */
package com.drarorel.tika.asp.words;

final class OrCondition extends ParsedExpression {
	
	OrCondition(ParsedExpression left, ParsedExpression right)
	{
		this.left = left;
		this.right = right;
	}

	@Override
	final boolean matches(FeatureRegistry styleCollection)
	{
		if (left.matches( styleCollection) || right.matches( styleCollection))
			return true;

		return false;
	}

	@Override
	public final String toString()
	{
		return (left.toNestedString() + " | " + right.toNestedString());
	}

	private ParsedExpression left;
	private ParsedExpression right;
}
