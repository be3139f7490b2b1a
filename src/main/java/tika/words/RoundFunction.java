/*
 * Formula function that takes exactly two arguments, a value and a digit count, and rounds the
 * value to that many decimal places.
 */
package tika.words;

import tika.words.internal.MathUtil2;

final class RoundFunction extends FormulaGroup
{
	@Override
	protected final ResultValue combine(ValueList values) {
		double value = (double)values.get(0).asDouble();
		double decimals = (double)values.get(1).asDouble();
		// Fractional digit counts are floored, so 1.7 becomes 1 and -0.5 becomes -1.
		int precision = (int)Math.floor(decimals);

		double result;
		if (precision >= 0)
		{
			result = MathUtil2.roundToDigits(value, precision);
		}
		else
		{
			// Negative precision rounds to the left of the decimal point
			double factor = Math.pow(10.0, (double)(-precision));

			// With a negative precision the value is rounded to tens, hundreds and so on; e.g.
			// 1234 with -2 gives factor 100, 12.34 rounds to 12, and the result is 1200, reported
			// with zero decimals.
			precision = 0;
			result = MathUtil2.roundToInteger(value / factor) * factor;
		}
		return NumberValue.ofPair(values.get(0),
		values.get(1),
		result,
		precision);
	}
	
	@Override
	protected final boolean acceptsType(int op)
	{
		return false;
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
}
