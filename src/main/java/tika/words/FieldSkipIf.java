/*
 * Shows a fixed placeholder as its result; the skip test itself is run separately by
 * buildSkipCondition, which evaluates the parsed code with IfFieldEvaluator. Arguments 0 to 2 hold
 * the left expression, the operator and the right expression.
 */
package tika.words;

/** * Represents field type SkipIf. */
public class FieldSkipIf extends Field {
	/** @category 非公开成员 */
	@Override
	final FieldResult buildResult() throws Exception {
		return NodeUtils.createPlaceholder(this, "\u00abSkip Record If...\u00bb");
	}

	final ResultValue buildSkipCondition() throws Exception {
		return IfFieldEvaluator.evaluate(this, new DataWriter(getParsedCode()));
	}

	public String getLeftExpression() throws Exception {
		return getParsedCode().getArgumentText(0, false, false);
	}

	public void setLeftExpression(String value) throws Exception {
		getParsedCode().setArgument(0, value);
	}

	public String getComparisonOperator() throws Exception {
		return getParsedCode().lookupName(1);
	}

	public void setComparisonOperator(String value) throws Exception {
		getParsedCode().setArgument(1, value);
	}

	public String getRightExpression() throws Exception {
		return getParsedCode().getArgumentText(2, false, false);
	}

	public void setRightExpression(String value) throws Exception {
		getParsedCode().setArgument(2, value);
	}
}
