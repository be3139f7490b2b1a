/*
 * Base for walkers that grow a Path one LayoutNode at a time: subclasses implement extend and may
 * swap in a whole new path through setPath when they rebuild it at another scale. The tolerance is
 * fixed at construction, and isScaledDown checks whichever path is current against the starting
 * scale.
 */
package com.drarorel.tika.asp.words;

/**
 * Builds a snake path of layout nodes for the breakpoint line layout. Subclasses decide where a
 * node goes when it does not fit on the current row.
 */
abstract class PathWalker {
    protected PathWalker(long origin, int direction, int algorithm, float tolerance) {
        this.tolerance = tolerance;
        // Starts at scale 1 with one empty row, so getLastSnake and tryAdd work on the first
        // extend.
        this.path = new Path(origin, 1, direction, algorithm, tolerance);
        this.path.appendSnake();
    }

    public final Path getPath() {
        return this.path;
    }

    /**
     * There is no check here, and isScaledDown dereferences the path, so a subclass must never
     * store null.
     */
    protected final void setPath(Path path) {
        this.path = path;
    }

    public final float getTolerance() {
        return this.tolerance;
    }

    /**
     * True once any rebuild has dropped the path below its starting scale of 1.
     */
    public final boolean isScaledDown() {
        return this.path.getScale() < 1;
    }

    public abstract void extend(LayoutNode node);

    // Multiplied by the path's scale to give the split threshold of new rows.
    private float tolerance;

    // The current state of the path.
    private Path path;
}
