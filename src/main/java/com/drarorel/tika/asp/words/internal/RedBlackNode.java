/*
 * Node with an int key, a red flag, a leftMost flag and a parent link, with its children typed as
 * IntervalNode.
 */
package com.drarorel.tika.asp.words.internal;

final class RedBlackNode
{
    int key;
    boolean red;
    boolean leftMost;
    RedBlackNode parent;
    IntervalNode left;
    IntervalNode right;
}
