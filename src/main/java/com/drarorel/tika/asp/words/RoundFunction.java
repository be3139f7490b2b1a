/*
 * Rounds the first operand to the floored second operand's decimal places; negative places round
 * to a power of ten. For example, 1234.5 with -2 gives round(12.345) * 100 = 1200.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MathUtil;

final class RoundFunction extends AbstractCompositeNode
{
	@Override
	protected final Value combine(ExpressionValueList operands)
	{
		int decimalPlaces;
		double divisor;
		double number = operands.get(0).asDouble();
		double _places = operands.get(1).asDouble();

		// Negative places leave no decimals in the result, so decimalPlaces is reported as 0.
		if ((decimalPlaces = (int)Math.floor(_places)) < 0)
		{
			divisor = Math.pow(10,-decimalPlaces);

			number = (MathUtil.round((((number / divisor))))*(divisor));

			decimalPlaces = 0;
		}
		else
			number = MathUtil.round(number, decimalPlaces);

		return NumberValue.create(operands.get(0),operands.get(1),number,decimalPlaces);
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
	protected final boolean acceptsKind(int operandKind)
	{
		return false;
	}
}
