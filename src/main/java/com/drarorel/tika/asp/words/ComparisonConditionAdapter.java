package com.drarorel.tika.asp.words;

/**
 Wraps a FieldCodeInfo as a ConditionExpression.
 */
final class ComparisonConditionAdapter implements ConditionExpression
{
	/**
	 * Each getter re-reads positions 0, 1 and 2 of the field code. Nothing is cached.
	 */
	ComparisonConditionAdapter(FieldCodeInfo ifField)
	{
		this.parser = ifField;
	}

	/**
	 The left expression of the If-comparison.
	 */
	@Override
	public final String getLeftExpression()
	{
		return parser.readValue(0, false, false);
	}

	/**
	 The comparison operator.
	 */
	@Override
	public final String getComparisonOperator()
	{
		return parser.readValue(1, false, false);
	}

	/**
	 The right expression of the If-comparison.
	 */
	@Override
	public final String getRightExpression()
	{
		return parser.readValue(2, false, false);
	}

	private FieldCodeInfo parser;
}
