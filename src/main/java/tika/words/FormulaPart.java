/*
 * A formula whose value comes from evaluating the expression string with the given size parser and
 * then passing the result through the curve's transform. Only the second element of the parts
 * array is kept, so an array with fewer than two elements is rejected.
 */
package tika.words;

class FormulaPart extends Formula
{
	FormulaPart(String[] formulaParts, Curve function)
	{
		if (formulaParts.length < 2)
		{
			throw new IllegalArgumentException("Wrong number of formula parts.\r\nParameter name: formulaParts");
		}
		expression = formulaParts[1];
		this.function = function;
	}
	FormulaPart(String[] formulaParts, Curve function, String formula)
	{
		this(formulaParts, function);
		setFormula(formula);
	}
	@Override
	public final double evaluate(SizeParser parser)
	{
		FormulaPart self = this;
		double value = NodeUtils.evaluateExpression(expression, parser);
		return self.function.transform(value);
	}
	final String getExpression()
	{
		return expression;
	}
	final void setExpression(String value)
	{
		expression = value;
	}
	private String expression;
	private Curve function;
}
