/*
 * Holds start and end IntervalNode references and an origin point starting at (0, 0).
 */
package tika.words.internal;

final class ShapeState
{
    IntervalNode end;
    IntervalNode start;
    LongPoint origin = new LongPoint(0L, 0L);
}
