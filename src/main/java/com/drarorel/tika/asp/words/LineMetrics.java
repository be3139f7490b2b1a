/*
 * Holds a line box's top, ascent and descent, and derives from them the line height and a node's
 * baseline offset. In exact spacing, the node's ascent is scaled to the height of the line metrics
 * held by the node's container.
 */
package com.drarorel.tika.asp.words;

/**
 * Vertical metrics of one laid-out line (LineNode): the top of its line box, and the ascent and
 * descent around its baseline, in layout units.
 */
final class LineMetrics
{
    LineMetrics(int top, int ascent, int descent)
    {
        this.top = top;
        this.ascent = ascent;
        this.descent = descent;
    }

    /**
     * Height of the line box: ascent plus descent.
     */
    final int getHeight()
    {
        // The top is not part of the height; for example, ascent 800 and descent 200 give 1000
        // whatever the top is.
        return ascent + descent;
    }

    /**
     * Distance from the top of the node to the baseline of the line in auto / at-least spacing:
     * the node's own ascent (its font ascent, leading and offsets).
     */
    final int getBaselineOffset(DocumentNode node) throws Exception
    {
        return node.getLeadingSpacing();
    }

    /**
     * Distance from the top of the node to the baseline in exact line spacing: the line keeps its
     * fixed height, so the node's ascent is scaled by the share of the line height its ascent has
     * in its own height. A node with no height sits on the baseline.
     */
    static int getExactBaselineOffset(DocumentNode node) throws Exception
    {
        int ascent = node.getLeadingSpacing();
        int height = ascent + node.getTrailingSpacing();
        // The node's container must be a LineNode, or the cast throws ClassCastException.
        LineMetrics line = ((LineNode)node.getContainer()).getLineMetrics();
        if (height <= 0 || line == null)
            return ascent;
        // The offset is scaled and rounded. For example, line height 1200, node ascent 600 and
        // trailing 200 give a node height of 800, and 1200 * 600 / 800 = 900.
        return (int)Math.round((double)line.getHeight() * ascent / height);
    }

    /**
     * These fields are package-visible and not final, so code in the package can change a line's
     * metrics after they are stored.
     */
    int top;
    int ascent;
    int descent;
}
