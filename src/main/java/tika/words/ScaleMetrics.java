/*
 * Gives ValueAggregator an averaging strategy. accumulateValue sums values starting from an empty
 * NullableDouble, and accumulateCount divides that sum by the count, staying empty when nothing
 * was added. accumulateMax keeps the base result but never lets it fall below 2.
 */
package tika.words;

import tika.words.internal.NullableDouble;

final class ScaleMetrics extends ValueAggregator
{
	@Override
	protected final NullableDouble accumulateValue(NullableDouble accumulator, double value)
	{
		if (!accumulator.hasValue())
			return new NullableDouble(value);

		return new NullableDouble(accumulator.getValue() + value);
	}

	@Override
	protected final int accumulateMax(int max, FormattedNumber value)
	{
		return Math.max(super.accumulateMax(max, value), 2);
	}

	@Override
	protected final NullableDouble accumulateCount(NullableDouble accumulator, int count)
	{
		if (!accumulator.hasValue())
			return new NullableDouble();

		// A sum of 9 with count 3 gives 3; a count of 0 yields an infinite or NaN double instead
		// of an exception.
		return new NullableDouble(accumulator.getValue() / count);
	}

	@Override
	protected final NullableDouble initialAccumulator()
	{
		return new NullableDouble();
	}

	@Override
	protected final boolean getIsAverageCountEmpty()
	{
		return false;
	}
}
