/*
 * Tree node holding an int key, a Range initialised to (0L, 0L), and left and right child links.
 */
package com.drarorel.tika.asp.words.internal;

final class IntervalNode
{
    int key;
    Range range = new Range(0L, 0L);
    IntervalNode left;
    IntervalNode right;
}
