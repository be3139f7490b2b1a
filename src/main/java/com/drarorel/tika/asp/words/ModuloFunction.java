/*
 * Expression node that computes the floating-point remainder of exactly two operands, returning an
 * error value when the divisor is zero.
 */
package com.drarorel.tika.asp.words;



final class ModuloFunction extends AbstractCompositeNode
{
	@Override
	protected final Value combine(ExpressionValueList values)
	{
		double num1 = values.get(0).asDouble();
		double num2 = values.get(1).asDouble();
		if (num2 == 0.0)
		{
			return new ErrorValue("!Zero Divide");
		}
		else
		{
			NumberValue numberValue1 = NodeUtils.findOfType(values.get(0), NumberValue.class);
			NumberValue numberValue2 = NodeUtils.findOfType(values.get(1), NumberValue.class);
			
			// The result keeps the larger decimal-place count of the two operands, counting an
			// operand without a NumberValue as 0. For example, 7.5 % 2 gives 1.5 with 1 place.
			int num3 = Math.max(numberValue1 != null ? numberValue1.getDecimalPlaces() : 0, numberValue2 != null ? numberValue2.getDecimalPlaces() : 0);
			return NumberValue.create(values.get(0), values.get(1), num1 % num2, num3);
		}		
	}

	@Override
	protected final int minCount()
	{
		return 2;
	}
	
	@Override
	protected final int maxCount()
	{
		return 2;
	}

	@Override
	protected final boolean acceptsKind(int kind)
	{
		return false;
	}
}
