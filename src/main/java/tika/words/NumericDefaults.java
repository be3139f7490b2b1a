/*
 * Aggregates numbers to their maximum, giving 0.0 for an empty result.
 */
package tika.words;

import tika.words.internal.Accumulator;

final class NumericDefaults extends ValueAggregator {
	@Override
	protected final ResultValue emptyItem() {
		return new FormattedNumber(0.0);
			
	}

    @Override
    protected final Accumulator initialAccumulator() {
        return new Accumulator();
    }

    @Override
    protected final Accumulator accumulateValue(Accumulator acc, double newValue) {
    	// Keeps the running maximum: values 3, 7 and 5 accumulate to 7.
    	if (acc.hasValue()) {
    		return new Accumulator(Math.max(acc.getValue(), newValue));
    	}
        return new Accumulator(newValue);
    }

    @Override
    protected final Accumulator accumulateCount(Accumulator acc, int count) {
    	// A count with no value seen yet turns the accumulator into 0.0; an existing maximum is
    	// kept.
    	if (acc.hasValue()) {
    		return acc;
    	}
        return new Accumulator(0.0);
    }
    
}
