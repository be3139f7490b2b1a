/*
 * Logical AND of two parsed expressions. matches checks the right expression only if the left one
 * passed, and toString joins their nested forms with " & ".
 */
package com.drarorel.tika.asp.words;

final class ConjunctionFilter extends ParsedExpression {
	
	//region Construction
	
	ConjunctionFilter(ParsedExpression left, ParsedExpression right) {
		this.first = left;
		this.second = right;
	}
	
	//endregion
	
	
	//region Overrides

	@Override
	final boolean matches(FeatureRegistry document) {
		return first.matches(document) && second.matches(document);
	}
	
	@Override
	public final String toString()
	{
		return first.toNestedString() + " & " + second.toNestedString();
	}
	
	//endregion
	
	
	//region Fields
	
	private ParsedExpression first;
	private ParsedExpression second;
	
	//endregion
}
