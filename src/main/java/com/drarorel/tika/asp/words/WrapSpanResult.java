/*
 * Holds the result of fitting one line box between wrap shapes, built either from the spans
 * collectSpans found or, for a free box, as a single span. shift moves a result to another
 * position in place. The indent value 1073741823 marks that no wrap shape set it, and both
 * hasIndent and shift respect that mark.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Rect;

import java.util.ArrayList;

/**
 * The free horizontal spans of one line box, left after the wrap shapes beside it are cut out
 * (SpanCollector.collectSpans), with the band they hold for: its top and height. The indent is the
 * y at which the nearest wrap shape ends, where the next try continues; a box with no wrap shapes
 * is one span over its whole width, and its indent is its bottom.
 */
final class WrapSpanResult
{
    /**
     * The spans list is stored itself, not copied, so shift also changes the list the caller
     * passed.
     */
    WrapSpanResult(ArrayList<IntRange> spans, int top, int height, int indent, boolean hasRightSide, int count)
    {
        this.items = spans;
        this.top = top;
        this.height = height;
        this.indent = indent;
        this.hasRightSide = hasRightSide;
        this.spanLength = count;
    }

    /**
     * With no wrap shapes, hasRightSide stays false and spanLength stays 0.
     */
    WrapSpanResult(Rect box, int height)
    {
        this.items = new ArrayList<IntRange>();
        this.items.add(new IntRange(box.getLeft(), box.getRight()));
        this.top = box.getTop();
        this.height = height;
        // For a box with top 100 and height 20 the indent is 120.
        this.indent = box.getTop() + height;
    }

    final ArrayList<IntRange> getItems()
    {
        return items;
    }

    final int getTop()
    {
        return top;
    }

    /**
     * The height of the band over which the spans stay free.
     */
    final int getHeight()
    {
        return height;
    }

    final int getIndent()
    {
        return indent;
    }

    final void setIndent(int value)
    {
        indent = value;
    }

    /**
     * Whether a wrap shape gave the indent (collectSpans starts it at 1073741823).
     */
    final boolean hasIndent()
    {
        return indent != 1073741823;
    }

    /**
     * Whether a wrap shape on the right side took part, so the spans hold on both sides.
     */
    final boolean isComplete()
    {
        return hasRightSide;
    }

    /**
     * The number of wrap shapes that cut the box.
     */
    final int getSpanLength()
    {
        return spanLength;
    }

    /**
     * Moves the spans by dx and the band and indent by dy.
     */
    final void shift(int dx, int dy)
    {
        for (int i = 0; i < items.size(); i++)
            items.set(i, items.get(i).shift(dx));
        top += dy;
        // The sentinel is kept: shift(5, 10) turns top 100 and indent 120 into 110 and 130, but
        // leaves an indent of 1073741823 unchanged.
        if (hasIndent())
            indent += dy;
    }

    private final ArrayList<IntRange> items;
    private int top;
    private final int height;
    private int indent;
    private boolean hasRightSide;
    private int spanLength;
}
