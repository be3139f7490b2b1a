package com.drarorel.tika.asp.words.internal;

/**
 * One element a LayoutStrategy places: it has a size and may be broken before it.
 */
public interface LayoutElement extends Measurable
{
    /**
     * True when a segment may end before this element.
     */
    boolean canBreakBefore();
}
