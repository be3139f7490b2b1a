package com.drarorel.tika.asp.words.internal;

/**
 * Adjusts the bidi levels of the points of a value that was split for bidi layout (the level
 * adjuster handed to MergeValue.splitParagraphs).
 */
public interface Applier
{
    /**
     * Sets the level of each of the value's points that takes its level from its neighbours.
     */
    void apply(MergeValue mergeValue, FlowCharInfo[] points);
}
