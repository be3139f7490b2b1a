/*
 * Computes a two-argument remainder with Java's % on doubles, returning an ErrorValue on a zero
 * divisor and keeping the larger decimal-place count of the two arguments.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class ModFunction
	extends FormulaGroup
{

	@Override
	protected final ResultValue combine(ValueList args)
	{
		double num1 = args.get(0).asDouble();
		double num2 = args.get(1).asDouble();
		if (num2 == 0)
		{
			return new ErrorValue("!Zero Divide");
		}

		NumberValue numDec1 = CollectionUtil.safeCast(args.get(0), NumberValue.class);
		NumberValue numDec2 = CollectionUtil.safeCast(args.get(1), NumberValue.class);
		// An argument that is not a NumberValue counts as 0 places, so 7.25 (2 places) mod 2 gives
		// 1.25 with 2 places, and -7 mod 3 gives -1.
		int precesion1 = (numDec1 != null) ? numDec1.getDecimalPlaces() : 0;
		int precesion2 = (numDec2 != null) ? numDec2.getDecimalPlaces() : 0;
		int decimalPlaces = Math.max(precesion1, precesion2);

		return NumberValue.ofPair(args.get(0), args.get(1), num1 % num2, decimalPlaces);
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
	protected final boolean acceptsType(int index)
	{
		return false;
	}
}
