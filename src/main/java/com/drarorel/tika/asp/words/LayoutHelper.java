/*
 * Two static helpers used while lines are rendered. One ends rendering with InterruptedException
 * when the thread has been interrupted; the other measures how much of a span's text fits before
 * the end of its line.
 */
package com.drarorel.tika.asp.words;

/**
 * Static helpers of PageRenderer while it renders the lines of a page.
 */
final class LayoutHelper
{
    private LayoutHelper()
    {
    }

    /**
     * The watchdog point of the rendering, reached once per rendered line right after the
     * WATCH_DOG layout event went to the callback: a thread that has been interrupted (the caller
     * gave up waiting) stops the rendering here instead of going on to the end of the document.
     * The interrupt flag is consumed, as InterruptedException reports it.
     */
    static void finishLayout() throws InterruptedException
    {
        if (Thread.interrupted())
            throw new InterruptedException("The layout was interrupted.");
    }

    /**
     * The part of a span's text that lies within its line, for clipping the text drawn at x with
     * the given width (points): x and the visible width, when the span starts within the line and
     * runs past its end (the same condition as LayoutTextRun.crossesBoundary); otherwise x and 0, which
     * means that the text is not clipped. With line width 10000, a span at 8000 and text 3 points
     * wide gives a visible width of 2.
     */
    static FloatPair measureSpan(SpanEntity span, float x, float width) throws Exception
    {
        // A null span, a span without the isPageBreakBefore flag, or a span whose container is not
        // a LineNode is never clipped.
        if (span == null || !span.isPageBreakBefore() || !(span.getContainer() instanceof LineNode))
            return new FloatPair(x, 0.0F);

        int lineWidth = ((LineNode) span.getContainer()).getWidth();
        int start = span.getRightEdgeWithPadding();
        // A span starting past the line's end, or ending at or before it, is drawn in full.
        if (start > lineWidth || start + span.getWidth() <= lineWidth)
            return new FloatPair(x, 0.0F);

        // Layout units are divided by 1000 to get points. A start of 9500 on a line of 10000
        // leaves 0.5, and text only 0.3 wide keeps 0.3.
        return new FloatPair(x, Math.min(width, (lineWidth - start) / 1000.0F));
    }
}
