/*
 * Aggregates numbers by multiplying them: the accumulator starts with no value, the first value
 * sets it and each later value multiplies it, so 2, 3 and 4 give 24.
 */
package tika.words;

final class ValueScaler extends ValueAggregator {
    @Override
    protected final tika.words.internal.NullableDouble accumulateValue(tika.words.internal.NullableDouble fr, double d) {
        if (fr.hasValue()) {
            return new tika.words.internal.NullableDouble(fr.getValue() * d);
        }
        return new tika.words.internal.NullableDouble(d);
    }

    @Override
    protected final tika.words.internal.NullableDouble accumulateCount(tika.words.internal.NullableDouble fr, int i) {
        // A count leaves an existing product unchanged; when there is none yet, it sets the
        // product to 0.
        if (fr.hasValue()) {
            return fr;
        }
        return new tika.words.internal.NullableDouble(0.0d);
    }

    @Override
    protected final tika.words.internal.NullableDouble initialAccumulator() {
        return new tika.words.internal.NullableDouble();
    }

    @Override
    protected final ResultValue emptyItem() {
        // An empty input yields the number 0.
        return new NumberValue(0.0d);
    }
}
