package com.drarorel.tika.asp.words;

/**
 * Provides the means for implementing own comparison expression evaluators.
 */
public interface IComparisonExpressionEvaluator {
	/**
	 * Returns the result of evaluating the comparison expression of the given field.
	 */
	ComparisonEvaluationResult evaluate(Field field, ComparisonExpression expression);
}
