/*
 * Computes a line's metrics from the ascent and descent extents of its children, optionally
 * counting only those that reach a start position. The line's own spacing before and after is
 * taken into account. An exact-spaced line that has been measured keeps its height, and its text
 * is fitted into it; every other line gets its height rebuilt from the metrics. layoutLine runs
 * this and then refreshes the line's layout.
 */
package com.drarorel.tika.asp.words;

/**
 * Sets the vertical metrics of a laid-out line: the ascent and descent of the line box are the
 * largest ascent and descent of the runs it holds (raised / lowered text included); a line with
 * exact line spacing (rule 1) keeps its height and only gets its metrics.
 */
final class LineSpacer
{
    /**
     * start is the position the layouter's spacing pass starts from (Integer.MIN_VALUE for a whole
     * paragraph line); runs that end before it do not count towards the metrics.
     */
    final void applySpacing(LineNode line, int start) throws Exception
    {
        int ascent = 0;
        int descent = 0;
        // Every following sibling is visited; parts that are not DocumentNodes are skipped.
        for (DocumentPart part = line.getFirstChild(); part != null; part = part.getNextSibling())
        {
            DocumentNode node = com.drarorel.tika.asp.words.internal.NodeUtils.as(part, DocumentNode.class);
            if (node == null)
                continue;
            // For example, with start 500, a node at left 300 with width 150 ends at 450 and is
            // left out.
            if (start != Integer.MIN_VALUE && node.getLeft() + node.getWidth() < start)
                continue;
            ascent = Math.max(ascent, node.getAscentExtent());
            descent = Math.max(descent, node.getDescentExtent());
        }

        LineNode.LineSpacing spacing = line.getSpacing();
        int before = spacing == null ? 0 : spacing.getTopSpacing();
        int after = spacing == null ? 0 : spacing.getBottomSpacing();

        int lineHeight = line.getHeight();
        if (line.isFixed() && lineHeight != Integer.MIN_VALUE)
        {
            // Exact spacing: the text is fitted into the height the line already has (a line not
            // measured yet, Integer.MIN_VALUE, is spaced like any other); the part of it below the
            // ascent is the descent.
            int content = Math.max(0, lineHeight - before - after);
            // For example, height 1000 with before and after of 100 leaves 800. An ascent of 900
            // is cut to 800 with descent 0, and an ascent of 600 leaves a descent of 200.
            int fixedAscent = Math.min(ascent, content);
            line.setLineMetrics(new LineMetrics(line.getTop() + before, fixedAscent, content - fixedAscent));
            return;
        }

        line.setLineMetrics(new LineMetrics(line.getTop() + before, ascent, descent));
        // The height is rebuilt from scratch, so any earlier height of a line without exact
        // spacing is replaced.
        line.setHeight(before + ascent + descent + after);
    }

    /**
     * Lays out one line in map mode: its metrics, then the refresh the line layouter does after
     * spacing a line.
     */
    final void layoutLine(LineNode line, int start) throws Exception
    {
        applySpacing(line, start);
        // The refresh runs after the metrics and height are set, so it sees the new values.
        line.refreshLayout();
    }
}
