/*
 * Keeps a running minimum: the first value seeds the accumulator and each later value is compared
 * with Math.min; an empty item formats as 0.0.
 */
package tika.words;

import tika.words.internal.Accumulator;

/**
 * Value aggregator implementation for MIN aggregation.
 */
final class ValueClamp extends ValueAggregator
{
	@Override
	protected final Accumulator accumulateValue(Accumulator sum, double value)
	{
		if (!sum.hasValue()) {
			return new Accumulator(value);
		}
		return new Accumulator(Math.min(sum.getValue(), value));
	}
	
	@Override
	protected final Accumulator accumulateCount(Accumulator sum, int value)
	{
		// A count only seeds 0.0 into an empty accumulator and never changes an existing minimum.
		if (!sum.hasValue()) {
			return new Accumulator(0.0D);
		}
		return sum;
	}
	
	@Override
	protected final Accumulator initialAccumulator()
	{
		return new Accumulator();
	}
	
	@Override
	protected final ResultValue emptyItem()
	{
		return new FormattedNumber(0.0D);
	}
}
