/*
 * Pairs two Cell references with an origin point that starts at (0, 0).
 */
package tika.words.internal;

public final class RangePair
{
    Cell first;
    Cell second;
    LongPoint origin = new LongPoint(0L, 0L);
}
