/*
 * Holds a left operand, a comparison operator and a right operand, all as strings. There are no
 * setters, only code in this package can build one, and nothing here checks or parses the parts.
 */
package tika.words;

public final class ComparisonExpression 
{
	ComparisonExpression(String leftExpression, String comparisonOperator, String rightExpression)
	{
		this.leftExpression = leftExpression;
		this.comparisonOperator = comparisonOperator;
		this.rightExpression = rightExpression;
	}

	public final String getLeftExpression()
	{
		return leftExpression;
	}

	public final String getComparisonOperator()
	{
		return comparisonOperator;
	}

	public final String getRightExpression()
	{
		return rightExpression;
	}

	private String leftExpression;
	private String comparisonOperator;
	private String rightExpression;
}
