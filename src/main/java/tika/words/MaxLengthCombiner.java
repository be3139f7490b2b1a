/*
 * Length resolver for operator id 3. It multiplies the two values and keeps the larger
 * decimal-place count of the operands.
 */
package tika.words;

final class MaxLengthCombiner extends LengthResolverBase {
	@Override
	protected final ResultValue resolveLength(NumberValue left, NumberValue right) {
		// For example, operands with 1 and 3 decimal places give a result carrying 3.
		int decimalPlaces = Math.max(left.getDecimalPlaces(), right.getDecimalPlaces());
		return NumberValue.ofPair(left, right, left.asDouble() * right.asDouble(), decimalPlaces);
	}

	@Override
	final int getOperatorId() {
		return 3;
	}
}
