/*
 * Resolves two numbers to the first minus the second, kept at the larger decimal-place count: 3.25
 * and 1.5 give 1.75 at two places.
 */
package tika.words;

final class MaxSizeCombiner extends LengthResolverBase
{
	// region PROTECTED METHODS

	@Override
	protected final ResultValue resolveLength(NumberValue hd1, NumberValue hd2)
	{
		int dp = Math.max(hd1.getDecimalPlaces(), hd2.getDecimalPlaces());
		return NumberValue.ofPair(hd1, hd2, hd1.asDouble() - hd2.asDouble(), dp);
	}

	@Override
	final int getPriority()
	{
		return 4;
	}

	// endregion
}
