/*
 * Extends PathWalker so that a node which does not fit triggers a rescale of the whole path
 * instead of extra tracks.
 */
package com.drarorel.tika.asp.words;

/**
 * Caps each track at maxSize nodes and rescales the layout, rather than adding tracks, when a node
 * does not fit.
 */
final class BoundedPathWalker extends PathWalker {
    /**
     * The first four arguments pass to PathWalker unchanged; only extend reads maxSize.
     */
    public BoundedPathWalker(
        long origin, int direction, int algorithm, float tolerance, int maxSize) {
        super(origin, direction, algorithm, tolerance);
        this.maxSize = maxSize;
    }

    @Override
    public final void extend(LayoutNode node) {
        // A full track forces a new one before trying. If maxSize <= 0, every call opens a track.
        if (this.getPath().getLastSnake().getNodes().size() >= this.maxSize) {
            this.getPath().appendSnake();
        }
        // A node that fits ends the call with no rescale.
        if (this.getPath().tryAdd(node))
            return;
        // Shrinks to the scale at which the node fits on the last track, rebuilds, then tries once
        // more.
        var scale = this.getPath().lastScore(node);
        this.setPath(this.getPath().withScale(scale));
        this.getPath().tryAdd(node);
    }

    private int maxSize;
}
