/*
 * A tree node with parent, first-child, last-child, prev, next, left and right links, Range fields
 * and integer counters. Every field is package-visible except extent.
 */
package com.drarorel.tika.asp.words.internal;

final class TreeNode2
{
    Range bounds = new Range(0L, 0L);

    /**
     * Starts null, unlike the other Range fields.
     */
    private Range extent;
    
    Range minPoint = new Range(0L, 0L);

    Range maxPoint = new Range(0L, 0L);

    double weight;

    int depth;

    int height;

    int count;
    
    int index;
    
    int level;

    int order;

    TreeNode2 parent;

    TreeNode2 firstChild;

    TreeNode2 lastChild;

    TreeNode2 prev;

    TreeNode2 next;

    TreeNode2 left;

    TreeNode2 right;

    final Range getExtent() {
        return extent;
    }

    final void setExtent(Range value) {
        extent = value;
    }
}
