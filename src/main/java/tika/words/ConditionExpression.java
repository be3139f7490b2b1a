package tika.words;

/**
 * A {leftExpr} operator {rightExpr} triple of unresolved expressions.
 */
interface ConditionExpression {
    /**
     * Each of the three parts may throw, and each returns unresolved text.
     */
    String getLeftExpression() throws Exception;
    String getComparisonOperator() throws Exception;
    String getRightExpression() throws Exception;
}
