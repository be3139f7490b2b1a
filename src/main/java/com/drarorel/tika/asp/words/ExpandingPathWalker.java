/*
 * Places layout nodes on a PathWalker's path. When a node fits neither the last track nor a new
 * one, it rebuilds the whole path at a scale chosen from the path's scores and replays the nodes
 * already placed. extend loops over tryAdd, tryAddNew and branchFrom until one of the adds
 * succeeds.
 */
package com.drarorel.tika.asp.words;

/**
 * Adds tracks freely: a node that fits neither on the last track nor on a new one makes the
 * layout shrink, and the path is rebuilt at the new scale, until the node is placed.
 */
final class ExpandingPathWalker extends PathWalker {
    public ExpandingPathWalker(long origin, int direction, int algorithm, float tolerance) {
        super(origin, direction, algorithm, tolerance);
    }

    @Override
    public final void extend(LayoutNode node) {
        // Tries the last track, then a new track, and otherwise rebuilds at a new scale and
        // repeats. The loop ends only once the node is placed.
        while (true) {
            if (this.getPath().tryAdd(node))
                return;
            if (this.getPath().tryAddNew(node))
                return;
            float reach = this.maxReach(node);
            // The rebuilt path replaces the current one before the retry, so the next tryAdd works
            // on the replayed nodes at the new scale.
            this.setPath(this.branchFrom(reach));
        }
    }

    /**
     * Takes the largest candidate scale. maxRatio counts only when positive, since it is 0 with a
     * single track.
     */
    private float maxReach(LayoutNode node) {
        float next = this.getPath().nextScore(node);
        float last = this.getPath().lastScore(node);
        float max = this.getPath().maxRatio();
        float result = Math.max(next, last);
        if (max > 0)
            result = Math.max(result, max);
        return result;
    }

    /**
     * Rebuilds from scratch, replaying every node in its original order. Each node goes on the
     * last track if it fits, otherwise on a new one.
     */
    private Path branchFrom(float scale) {
        // The new path keeps the old origin, direction and algorithm and the walker's tolerance;
        // only the scale changes.
        Path result = new Path(this.getPath().getOrigin(), scale,
            this.getPath().getDirection(), this.getPath().getAlgorithm(),
            this.getTolerance());
        result.appendSnake();
        // extend retries its own node on the rebuilt path once this replay is done.
        for (LayoutNode node : this.getPath().getItems()) {
            if (result.tryAdd(node))
                continue;
            // The result of tryAddNew is ignored, so a replayed node that fits nowhere is left out
            // of the rebuilt path.
            result.tryAddNew(node);
        }
        return result;
    }
}
