/*
 * Node with a key, reversal and mark flags, and links.
 */
package tika.words.internal;

final class SplayNode
{
    int key;
    boolean reversed;
    boolean marked;
    SplayNode parent;
    IntervalNode left;
    IntervalNode right;
}
