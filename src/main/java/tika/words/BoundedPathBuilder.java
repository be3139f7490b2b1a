package tika.words;

/**
 * Caps each track at maxSize nodes and rescales the layout, rather than adding tracks, when a node
 * does not fit.
 */
final class BoundedPathBuilder extends PathBuilder {
    public BoundedPathBuilder(
        long origin, int direction, int algorithm, float tolerance, int maxSize) {
        super(origin, direction, algorithm, tolerance);
        this.maxSize = maxSize;
    }

    @Override
    public final void addItem(LayoutNode node) {
        // A full track forces a new one before trying. If maxSize <= 0, every call opens a track.
        if (this.getLayout().lastSnake().getNodes().size() >= this.maxSize) {
            this.getLayout().appendSnake();
        }
        if (this.getLayout().tryAdd(node))
            return;
        // Shrinks to the scale at which the node fits on the last track, rebuilds, then tries once
        // more.
        var scale = this.getLayout().lastScore(node);
        this.setLayout(this.getLayout().withScale(scale));
        this.getLayout().tryAdd(node);
    }

    private int maxSize;
}
