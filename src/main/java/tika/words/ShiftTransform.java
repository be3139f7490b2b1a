/*
 * Accumulates by adding the value to the running scalar: 2.5 plus 1.0 gives 3.5.
 */
package tika.words;

import tika.words.internal.ScalarValue;

final class ShiftTransform extends ValueAggregator
{
	// region PROTECTED METHODS

	@Override
	protected final ScalarValue accumulateValue(ScalarValue xp, double value)
	{
		return new ScalarValue(xp.doubleValue() + value);
	}

	// endregion
}
