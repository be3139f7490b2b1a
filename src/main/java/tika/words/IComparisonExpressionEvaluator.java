package tika.words;

/**
 Specifies an interface to a callback object that evaluates a comparison expression in a field.
*/
public interface IComparisonExpressionEvaluator
{
	/** 
	 Evaluates a comparison expression.
	 
	 @param field Field that encloses the comparison expression.
	 @param args Comparison expression to evaluate.
	 @return Result of the comparison.
	 @see ComparisonExpression
	*/
	public ComparisonEvaluationResult evaluate(Field field, ComparisonExpression args);
}
