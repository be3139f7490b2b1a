/*
 * Exposes a field code's first three arguments as a condition's left operand, comparison operator
 * and right operand, reading them afresh on every call.
 */
package tika.words;

final class DataWriter implements ConditionExpression {

	DataWriter(FieldCodeInfo expression) {
		this.expression = expression;
	}

	@Override
	public final String getLeftExpression() {
		return expression.getArgumentValue(0, false, false);
	}

	@Override
	public final String getComparisonOperator() {
		return expression.getArgumentValue(1, false, false);
	}

	@Override
	public final String getRightExpression() {
		return expression.getArgumentValue(2, false, false);
	}

	private FieldCodeInfo expression;
}
