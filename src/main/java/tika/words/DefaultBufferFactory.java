/*
 * Ignores the counter passed in and returns a new Counter built from i; reports counts as never
 * empty.
 */
package tika.words;

import tika.words.internal.Counter;

final class DefaultBufferFactory extends ValueAggregator {
    @Override
    protected final Counter accumulateCount(Counter areaId, int i) {
        return new Counter(i);
    }

    @Override
    protected final boolean countsEmpty() {
        return false;
    }
}
