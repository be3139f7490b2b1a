/*
 * Binary tree node with an integer key, LongPoint bounds and two children.
 */
package tika.words.internal;

final class IntervalNode
{
    int key;
    LongPoint bounds = new LongPoint(0L, 0L);
    IntervalNode left;
    IntervalNode right;
}
