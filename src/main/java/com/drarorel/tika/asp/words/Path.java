/*
 * Lays out nodes row by row at one fixed scale inside an available size packed into origin. The
 * first row's type is chosen by algorithm; each later row is split from the previous one with
 * threshold tolerance times scale. tryAdd places a node on the last row and tryAddNew on a new
 * row. Both first set the node's scale, union its measured box with the current bounds and commit
 * only when the union fits. lastScore and nextScore report the scale at which such a union would
 * fit. withScale replays the rows at another scale.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;

import java.util.ArrayList;

/**
 * A scaled layout of nodes arranged in consecutive rows (snakes).
 */
final class Path {
    /**
     * origin packs the available size: width in its low 32 bits as a float, height read by
     * FloatUtil.unpackY. algorithm picks the first row's type (0 or 1). direction 0 is passed as
     * true to every row split.
     */
    Path(long origin, float scale, int direction, int algorithm, float tolerance) {
        this.origin = origin;
        this.scale = scale;
        this.direction = direction;
        this.algorithm = algorithm;
        this.tolerance = tolerance;
    }

    /**
     * Builds a candidate row but does not add it, so callers can measure with it and discard it.
     * The first row depends on algorithm, and any value other than 0 or 1 throws. Later rows
     * split from the last one.
     */
    private LayoutSegment newSnake() {
        // Only an empty path builds a row from algorithm; every later row derives from the last
        // one.
        if (this.snakes.size() == 0) {
            switch (this.algorithm) {
                case 0:
                    return new CenteredBackSection(0L);
                case 1:
                    return new BackwardSection(0L);
                default:
                    throw new IllegalStateException("Unexpected snake algorithm offset.");
            }
        }
        LayoutSegment prev = this.snakes.get(this.snakes.size() - 1);
        // The split threshold shrinks with the path's scale.
        return prev.split(this.direction == 0, this.threshold());
    }

    /**
     * Requires at least one row. If the result is false, no row or item list has changed, but the
     * node keeps this path's scale.
     */
    final boolean tryAdd(LayoutNode node) {
        // The scale is set before measuring so the fit test sees the node at this path's size.
        node.setScale(this.scale);
        // Bounds are taken before anything is placed, so the test compares the existing layout
        // plus the new node.
        RectF bounds = this.computeBounds();
        LayoutSegment prev = this.getLastSnake();
        RectF newRect = RectF.union(prev.measure(node), bounds);
        // For example, with an available 100 by 50 a union of 120 by 40 fails on width and nothing
        // is placed.
        if (!this.fitsWithin(newRect)) {
            return false;
        }
        // Placing happens only after the test, so a failed call leaves rows and items untouched.
        prev.place(node);
        NodeUtils.add(this.items, node);
        return true;
    }

    /**
     * The candidate row joins the snakes only when the node fits on it. Otherwise it is dropped
     * and the path is unchanged.
     */
    final boolean tryAddNew(LayoutNode node) {
        node.setScale(this.scale);
        RectF bounds = this.computeBounds();
        LayoutSegment snake = this.newSnake();
        RectF newRect = RectF.union(snake.measure(node), bounds);
        if (!this.fitsWithin(newRect)) {
            return false;
        }
        // The new row is stored before the node is placed on it, so getLastSnake returns it from
        // then on.
        NodeUtils.add(this.snakes, snake);
        snake.place(node);
        NodeUtils.add(this.items, node);
        return true;
    }

    /**
     * Compares the size of bounds with the packed available size held in origin.
     */
    private boolean fitsWithin(RectF bounds) {
        // The cast to int keeps the low 32 bits of origin, which hold the width's float bits.
        return bounds.getWidth() <= Float.intBitsToFloat((int) this.origin)
                && bounds.getHeight() <= FloatUtil.unpackY(this.origin);
    }

    /**
     * No fit test: the row is added empty and later nodes go onto it through tryAdd.
     */
    final void appendSnake() {
        NodeUtils.add(this.snakes, this.newSnake());
    }

    /**
     * Returns the largest scaled width ratio obtained when the first node of each following row
     * is measured on its preceding row. Stays 0 with fewer than two rows.
     */
    final float maxRatio() {
        float result = 0;
        // Each step unions the first row's bounds with one measurement; bounds is never
        // reassigned. Every following row must hold at least one node, since get(0) is read.
        RectF bounds = this.snakes.get(0).getBounds();
        for (int i = 0; i <= this.snakes.size() - 2; ++i) {
            RectF newBounds = RectF.union(bounds,
                    this.snakes.get(i).measure(this.snakes.get(i + 1).getNodes().get(0)));
            // For example, an available width 100 and a union width 125 give 0.8; with scale 2 the
            // result is 1.6.
            result = Math.max(result, Float.intBitsToFloat((int) this.origin) / newBounds.getWidth());
        }
        return this.scale * result;
    }

    /**
     * Creates a new path with the given scale and adds each node of this one to it, keeping the
     * row boundaries.
     */
    final Path withScale(float scale) {
        // The copy starts with no rows and shares origin, direction, algorithm and tolerance.
        Path result = new Path(this.origin, scale, this.direction, this.algorithm, this.tolerance);
        for (LayoutSegment snake : this.snakes) {
            // A row is opened before its nodes, keeping boundaries. The tryAdd result is not
            // checked, so a node that no longer fits is left out while its scale still changes.
            result.appendSnake();
            for (LayoutNode item : snake.getNodes()) {
                result.tryAdd(item);
            }
        }
        return result;
    }

    /**
     * Throws IndexOutOfBoundsException when there are no rows.
     */
    final LayoutSegment getLastSnake() {
        return this.snakes.get(this.snakes.size() - 1);
    }

    final float getScale() {
        return this.scale;
    }

    /**
     * Returns the live list of rows.
     */
    final ArrayList<LayoutSegment> getSnakes() {
        return this.snakes;
    }

    /**
     * Returns the live list of placed nodes, in the order they were added.
     */
    final ArrayList<LayoutNode> getItems() {
        return this.items;
    }

    final long getOrigin() {
        return this.origin;
    }

    final int getDirection() {
        return this.direction;
    }

    final int getAlgorithm() {
        return this.algorithm;
    }

    // The split threshold for new rows, scaled with the path.
    private float threshold() {
        // For example, tolerance 4 at scale 0.5 gives a threshold of 2.
        return this.tolerance * this.scale;
    }

    /**
     * The bounding rectangle of all rows, or an empty rectangle when there are none.
     */
    final RectF computeBounds() {
        if (this.snakes.size() == 0) {
            return new RectF();
        }
        // Seeding with the first row keeps the union from including the empty rectangle.
        RectF bounds = this.snakes.get(0).getBounds();
        // The first row is unioned again with itself, which leaves the bounds the same.
        for (LayoutSegment snake : this.snakes) {
            bounds = RectF.union(bounds, snake.getBounds());
        }
        return bounds;
    }

    /**
     * The new scale if the node is added to the last row.
     */
    final float lastScore(LayoutNode node) {
        return this.score(this.getLastSnake(), node);
    }

    /**
     * The new scale if the node is added to a new row; the candidate row is not stored.
     */
    final float nextScore(LayoutNode node) {
        // On an empty path this builds the first row from algorithm and throws for an unexpected
        // value.
        return this.score(this.newSnake(), node);
    }

    /**
     * The scale at which the union would fit, limited by the tighter axis.
     */
    private float score(LayoutSegment row, LayoutNode node) {
        RectF bounds = RectF.union(this.computeBounds(), row.measure(node));
        // For example, an available 200 by 100 and bounds 400 by 100 give ratios 0.5 and 1.0; the
        // minimum 0.5 times scale 1 is 0.5.
        float xRatio = Float.intBitsToFloat((int) this.origin) / bounds.getWidth();
        float yRatio = FloatUtil.unpackY(this.origin) / bounds.getHeight();
        return this.scale * Math.min(xRatio, yRatio);
    }

    /**
     * Width in the low 32 bits as float bits; the height is recovered only through
     * FloatUtil.unpackY.
     */
    private long origin;
    private ArrayList<LayoutSegment> snakes = new ArrayList<>();
    private ArrayList<LayoutNode> items = new ArrayList<>();
    private float scale;
    private int direction;
    private int algorithm;
    private float tolerance;
}
