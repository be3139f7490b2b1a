/*
 * Divides two formatted numbers, yielding an error value instead when the divisor is zero.
 */
package tika.words;

final class DivideOperator extends LengthResolverBase
{
	// #region Protected

	@Override
	protected final ResultValue resolveLength(FormattedNumber first, FormattedNumber second)
	{
		if (second.asDouble() == 0) return new ErrorValue("!Zero Divide");
		int minimumDecimalPlaces = 2;
		// Places sum both operands', at least 2: 1 and 0 give 2; 3 and 2 give 5.
		int decimalPlaces = Math.max(first.getDecimalPlaces() + second.getDecimalPlaces(), minimumDecimalPlaces);
		double value = first.asDouble() / second.asDouble();
		return FormattedNumber.ofPair(first, second, value, decimalPlaces);
	}

	// #endregion

	@Override
	final int getNodeType()
	{
		return 3;
	}
}
