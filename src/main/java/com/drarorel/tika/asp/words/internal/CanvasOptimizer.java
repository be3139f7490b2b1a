/*
 * Gives a DrawCanvas the same child pruning that PageOptimizer applies to a page, and returns the
 * canvas so the call can be chained.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Makes a drawing smaller when the output is to be optimized (a played-back metafile, for
 * example): hidden and empty canvases are dropped and plain grouping canvases are replaced by
 * their children, as PageOptimizer does for a page.
 */
public final class CanvasOptimizer
{
    private CanvasOptimizer()
    {
    }

    /** Optimizes the canvas' children in place and returns the canvas. */
    public static DrawCanvas optimize(DrawCanvas canvas)
    {
        // The work is done on the canvas's own children list, so the caller's canvas is changed in
        // place and no copy is made.
        PageOptimizer.optimizeChildren(canvas);
        return canvas;
    }
}
