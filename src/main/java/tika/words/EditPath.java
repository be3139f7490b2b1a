package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;

import java.util.ArrayList;

// A scaled layout of nodes arranged in consecutive tracks.
final class EditPath {
    /**
     * origin packs the available size: width in its low 32 bits as a float, height read by
     * PackedFloatPair.unpackY. algorithm picks the first track's type (0 or 1). direction 0 is
     * passed as true to every track split.
     */
    public EditPath(long origin, float scale, int direction, int algorithm, float tolerance) {
        this.origin = origin;
        this.scale = scale;
        this.direction = direction;
        this.algorithm = algorithm;
        this.tolerance = tolerance;
    }

    /**
     * Builds a candidate track but does not add it, so callers can measure with it and discard it.
     * The first track depends on algorithm, and any value other than 0 or 1 throws. Later tracks
     * split from the last one.
     */
    private LayoutTrack newSnake() {
        if (this.snakes.size() == 0) {
            return switch (this.algorithm) {
                case 0 -> new CenteredReverseTrack(0L);
                case 1 -> new EndAlignedTrack(0L);
                default -> throw new IllegalStateException(
                    "Unexpected snake algorithm offset.");
            };
        }
        else {
            var prev = this.snakes.get(this.snakes.size() - 1);
            // The split threshold shrinks with the layout's scale.
            return prev.split((this.direction == 0), this.threshold());
        }
    }

    /**
     * Requires at least one track, because lastSnake indexes size - 1. If the result is false, no
     * track or item list has changed, but the node keeps this layout's scale.
     */
    public final boolean tryAdd(LayoutNode node) {
        // The scale must be set before measuring so the fit test sees the node at this layout's
        // size.
        node.setScale(this.scale);
        var bounds = this.computeBounds();
        var prev = this.lastSnake();
        var newRect = Rect.union(prev.measure(node), bounds);
        if (!this.fitsWithin(newRect))
            return false;
        // The node is placed only after the fit check, so a rejected node leaves the track as it
        // was.
        prev.place(node);
        CollectionUtil.add(this.items, node);
        return true;
    }

    /**
     * Compares the bounds' size with the packed available size held in origin.
     */
    private boolean fitsWithin(Rect bounds) {
        return NodeUtils.fits(bounds.getSize(), this.origin);
    }

    /**
     * The candidate track joins snakes only when the node fits on it. Otherwise it is dropped and
     * the layout is unchanged.
     */
    public final boolean tryAddNew(LayoutNode node) {
        node.setScale(this.scale);
        var bounds = this.computeBounds();
        var snake = this.newSnake();
        var newRect = Rect.union(snake.measure(node), bounds);
        if (!this.fitsWithin(newRect))
            return false;
        CollectionUtil.add(this.snakes, snake);
        snake.place(node);
        CollectionUtil.add(this.items, node);
        return true;
    }

    public final void appendSnake() {
        CollectionUtil.add(this.snakes, this.newSnake());
    }

    // Returns the largest scaled width ratio obtained when the first node of
    // each following track is measured on its preceding track.

    public final float maxRatio() {
        // Stays 0 when there are fewer than two tracks, because the loop body never runs. Each
        // track after the first must hold at least one node.
        float result = 0;
        var bounds = this.snakes.get(0).getBounds();
        for (var i = 0; i <= this.snakes.size() - 2; ++i) {
            var newBounds = Rect.union(bounds,
                this.snakes.get(i).measure(this.snakes.get(i + 1).getNodes().get(0)));
            result = Math.max(result, Float.intBitsToFloat((int)this.origin) / newBounds.getWidth());
        }
        // Example: available width 100, union width 200 and scale 0.8 give 0.8 * 0.5 = 0.4.
        return this.scale * result;
    }

    // Creates a new layout with the given scale and adds each of the
    // existing nodes in the old layout to it.

    public final EditPath withScale(float scale) {
        // Keeps track boundaries: one new track is appended for each old track before that track's
        // nodes are re-added. tryAdd resets each node's scale to the new one.
        var result = new EditPath(this.origin, scale, this.direction, this.algorithm,
            this.tolerance);
        for (var snake : this.snakes) {
            result.appendSnake();
            for (var item : snake.getNodes()) {
                result.tryAdd(item);
            }
        }
        return result;
    }

    // `lastSnake()`
    // ``````````````````````````````````````````````````````````````````````

    public final LayoutTrack lastSnake() {
        this.snakes.size();
        // Throws IndexOutOfBoundsException when there are no tracks.
        return this.snakes.get(this.snakes.size() - 1);
    }

    // `scale`
    // ``````````````````````````````````````````````````````````````````````

    public final float getScale() {
        return this.scale;
    }

    // `snakes`
    // ``````````````````````````````````````````````````````````````````````

    public final ArrayList<LayoutTrack> getSnakes() {
        // Returns the internal list itself, so changes made by the caller alter this layout.
        return this.snakes;
    }

    // `items`
    // ``````````````````````````````````````````````````````````````````````

    public final ArrayList<LayoutNode> getItems() {
        // Returns the internal list itself, not a copy.
        return this.items;
    }

    // `origin`
    // ``````````````````````````````````````````````````````````````````````

    public final long getOrigin() {
        return this.origin;
    }

    // `direction`
    // ``````````````````````````````````````````````````````````````````````

    public final int getDirection() {
        return this.direction;
    }

    // `algorithm`
    // ``````````````````````````````````````````````````````````````````````

    public final int getAlgorithm() {
        return this.algorithm;
    }

    // Returns the split threshold for new tracks, scaled with the layout.

    private float threshold() {
        // Example: tolerance 0.1 at scale 0.5 gives a threshold of 0.05.
        return this.tolerance * this.scale;
    }

    // Calculates the bounding rectangle of all the tracks currently in the
    // model.

    public final Rect computeBounds() {
        if (this.snakes.size() == 0) {
            // With no tracks, the result is a default Rect.
            return new Rect();
        }
        else {
            // Seeding with the first track keeps the union from including the default Rect.
            Rect bounds = this.snakes.get(0).getBounds();
            for (var snake : this.snakes) {
                bounds = Rect.union(bounds, snake.getBounds());
            }
            return bounds;
        }
    }

    // Calculates the new scaling factor if the given node is added to the
    // last track in the model.

    public final float lastScore(LayoutNode node) {
        return this.score(this.lastSnake(), node);
    }

    // Calculates the new scaling factor if the given node is added to a new
    // track.

    public final float nextScore(LayoutNode node) {
        // The candidate track from newSnake is never stored, so scoring leaves the layout
        // unchanged.
        return this.score(this.newSnake(), node);
    }

    /**
     * Returns the scale at which the union would fit, limited by the tighter axis. Example:
     * available 100x50, bounds 200x50 and scale 0.8 give min(0.5, 1) * 0.8 = 0.4.
     */
    private float score(LayoutTrack track, LayoutNode node) {
        Rect bounds = Rect.union(this.computeBounds(), track.measure(node));
        float xRatio = Float.intBitsToFloat((int)this.origin) / bounds.getWidth();
        float yRatio = PackedFloatPair.unpackY(this.origin) / bounds.getHeight();
        return this.scale * Math.min(xRatio, yRatio);
    }

    private long origin = 0;
    private ArrayList<LayoutTrack> snakes = new ArrayList<>();
    private ArrayList<LayoutNode> items = new ArrayList<>();
    private float scale;
    private int direction;
    private int algorithm;
    private float tolerance;
}
