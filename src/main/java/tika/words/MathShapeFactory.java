/*
 * Formula function taking exactly one argument and returning its absolute value. When the argument
 * is a FormattedNumber its decimal places are kept; otherwise 0 is used. acceptsType rejects every
 * result type.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class MathShapeFactory extends FormulaGroup
{
	@Override
	protected final ResultValue combine(ValueList args)
	{
		FormattedNumber format = CollectionUtil.tryCast(args.get(0), FormattedNumber.class);
		int decimals = format != null ? format.getDecimalPlaces() : 0;
		// Example: -2.50 with 2 decimal places gives 2.50 with 2 places.
		return FormattedNumber.ofWithDecimals(args.get(0), Math.abs(args.get(0).asDouble()), decimals);
	}

	@Override
	protected final int minCount()
	{
		return 1;
	}

	@Override
	protected final int maxCount()
	{
		return 1;
	}

	@Override
	protected final boolean acceptsType(int resultType)
	{
		return false;
	}
}
