package com.drarorel.tika.asp.words;

/**
 * Multiplies two numeric values, keeping the larger number of decimal places.
 */
final class MultiplicativeCombiner extends LengthResolver
{
	@Override
	protected final Value combine(NumberValue value1, NumberValue value2)
	{
		// For example, 1.5 (1 place) times 2.25 (2 places) gives 3.375, passed with 2 decimal
		// places.
		int decimalPlaces = Math.max(value1.getDecimalPlaces(), value2.getDecimalPlaces());
		return NumberValue.create(value1, value2, value1.asDouble() * value2.asDouble(), decimalPlaces);
	}
	@Override
	final int getType()
	{
		return 3;
	}
}
