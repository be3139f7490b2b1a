/*
 * Compares two formatted numbers as doubles for greater-or-equal and returns a BooleanValue; NaN
 * on either side gives false.
 */
package tika.words;

final class GreaterEqualOperator extends LengthResolverBase
{
	@Override
	protected final ResultValue resolveLength(FormattedNumber left, FormattedNumber right)
	{
		return new BooleanValue(left.asDouble() >= right.asDouble());
	}

	@Override
	final int getPrecedence()
	{
		return 6;
	}
}
