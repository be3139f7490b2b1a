/*
 * Drives one diagram element through layout and drawing. play calls the subclass's step once, with
 * the relation resolver marked and rolled back, then visits each record of its ConstraintGraph.
 * For certain vertex types it searches for a value by trial steps: each trial marks the resolver,
 * adds a flag, steps and rolls back. The winning value is kept by a final step that is not rolled
 * back. layoutChildren rolls back all kept flags at the end. Offsets and extents are packed longs;
 * computeBounds adds the ancestor offsets, and draw turns the result into at most one shape.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Base class for a laid-out element. Subclasses supply step; play runs it once, then
 * fits each child arc by search.
 */
abstract class AnimationNode {

    private AnimationNode parent;
    private String name;
    private String styleName;
    private DiagramNode startPoint;
    /**
     * end has a setter, setFill, but no getter; createShape reads its owner as the shape's
     * container.
     */
    private DiagramNode end;
    private ArrayList<DiagramNode> points;
    private ShapeInfo layer;
    private ConstraintGraph children;
    /**
     * size and origin each pack two values in one long. The low 32 bits hold the first as float
     * bits, read with Float.intBitsToFloat, and the second is read through FloatUtil.unpackY or
     * FixedPoint.getY.
     */
    private long size;
    private long origin;
    private boolean selected;
    private boolean enabled;
    /**
     * labelChild and valueChild stay null until resolveMarkers runs.
     */
    private SolverVariable labelChild;
    private SolverVariable valueChild;
    private RenderContext2 context;

    protected AnimationNode(RenderContext2 context) {
        this.context = context;
        children = new ConstraintGraph(this, this.context);
    }

    /**
     * On a normal return, each pass has rolled the resolver back to its own mark, so flags added
     * during play do not outlive it.
     */
    public final void play() throws Exception {

        // Engine state is saved and restored around the content pass, so its changes do not carry
        // into the child pass.
        int state = context.getRelationResolver().mark();
        step();
        context.getRelationResolver().rollback(state);
        layoutChildren();
    }

    protected abstract void step() throws Exception;

    public void onStart() throws Exception {
    }

    public void onTime(long value) {
    }

    private void layoutChildren() throws Exception {

        // One save and restore covers all children. A value applied to one child stays in force
        // for the children after it until this restore.
        int state = context.getRelationResolver().mark();

        // Children are handled in getRecords order. An applied value stays set until the rollback
        // below, so reordering the records can change the values that later children settle on.
        for (WeightedEdge entry : children.getRecords()) {
            layoutChild(entry);
        }

        context.getRelationResolver().rollback(state);
    }

    /**
     * Vertex types 22 and 27 always go to bisection, whatever the target kind. Range adjustment
     * runs only for target kind 2, vertex type 61 or 16 (the types findSpecialChildren creates),
     * and only inside a ConnectorLayout.
     */
    private void layoutChild(WeightedEdge entry) throws Exception {

        // The bisection case comes first, so types 22 and 27 bypass the key-type and class checks
        // that gate adjustRange.
        if (entry.variable.getType() == 22 || entry.variable.getType() == 27) {
            adjustByBisection(entry);
            return;
        }
        if (entry.key.getType() != 2) {
            return;
        }
        if (entry.variable.getType() != 61 && entry.variable.getType() != 16) {
            return;
        }
        // Only a BulletLayoutStage reaches adjustRange; in any other node the entry is left alone.
        if (!(this instanceof BulletLayoutStage)) {
            return;
        }

        adjustRange(entry);
    }

    private void adjustByBisection(WeightedEdge entry) throws Exception {

        // An element that already passes the check is left unchanged.
        if (isVisibleFor(entry.variable)) {
            return;
        }

        // The int casts truncate both bounds toward zero: a left margin of 20.7 and an end of 10.2
        // give the range 10 to 20.
        int maxPx = (int) entry.variable.getLeftMargin();
        if (Double.isNaN(entry.end)) {
            return;
        }
        int minPx = (int) entry.end;

        // An empty or inverted range leaves the value unchanged.
        if (minPx >= maxPx) {
            return;
        }

        // Logged only once a non-empty range exists, so skipped entries leave no log entry.
        context.getErrorReporter().logRuleRange(entry.key, minPx, maxPx);

        // If even the minimum fails, the minimum is applied anyway.
        if (!applyAndCheck(entry.variable, minPx)) {
            applyValue(entry, minPx, false);
            return;
        }

        // binary search for the largest value that still passes the check
        int lo = minPx;
        int hi = maxPx;
        // Invariant: lo passes, and hi fails or was never tried. maxPx itself is never tried, so
        // the result is at most maxPx - 1. Example: 10..20 tries 15, then narrows until hi = lo +
        // 1.
        while (hi - lo > 1) {
            int mid = (hi + lo) / 2;
            if (applyAndCheck(entry.variable, mid)) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // lo always holds a value whose own trial passed: either minPx or a midpoint that passed.
        applyValue(entry, lo, false);
    }

    private void adjustRange(WeightedEdge entry) throws Exception {

        if (isVisibleFor(entry.variable)) {
            return;
        }

        // The range spans the vertex bottom and toValue's result, in either order, with its top
        // clamped to the vertex right.
        float maxPx = entry.variable.getLeftMargin();
        // toValue receives the left margin as its origin, so with a NaN end and a start of 0.5, a
        // margin of 20 gives 10.
        float minPx = toValue(entry, maxPx);
        if (Float.isNaN(minPx)) {
            return;
        }

        float lo = Math.min(maxPx, minPx);
        float hi = Math.max(maxPx, minPx);
        // Example: a margin of 20, a toValue result of 30 and a right margin of 25 give lo 20 and
        // hi 25. With a right margin of 18, lo exceeds it and the entry is skipped.
        if (lo > entry.variable.getRightMargin()) {
            return;
        }
        if (hi > entry.variable.getRightMargin()) {
            hi = entry.variable.getRightMargin();
        }

        context.getErrorReporter().logRuleRange(entry.key, lo, hi);

        // If the lower bound already passes, it is the smallest passing value.
        if (applyAndCheck(entry.variable, lo)) {
            applyValue(entry, lo, false);
            return;
        }

        // If even the clamped upper bound fails, it is applied with forced scaling.
        if (!applyAndCheck(entry.variable, hi)) {
            applyValue(entry, hi, true);
            return;
        }

        // binary search for the smallest value that passes the check
        float low = lo;
        float high = hi;
        // Invariant: low fails and high passes. The loop stops once they are within 1, so the
        // result is at most 1 above the true minimum. Example: 10..20 tries 15 first.
        while (high - low > 1) {
            // Floats keep halving, so a range of 10 to 20 ends after four trials, with low and
            // high 0.625 apart.
            float mid = (high + low) / 2;
            if (applyAndCheck(entry.variable, mid)) {
                high = mid;
            } else {
                low = mid;
            }
        }
        // Scaling is forced only when the chosen value lies beyond the vertex bottom.
        applyValue(entry, high, high > maxPx);
    }

    /**
     * A finite cost wins. A NaN cost falls back to origin times weight, for example 200 * 0.5 =
     * 100. If both are NaN, the result is NaN.
     */
    private static float toValue(WeightedEdge entry, float origin) {

        if (!Double.isNaN(entry.end)) {
            if (!Double.isInfinite(entry.end)) {
                return (float) entry.end;
            }
            // an infinite cost is replaced by a fixed value
            return (float) (1583.0 / 2.834645669291339);
        }
        if (!Double.isNaN(entry.start)) {
            return origin * (float) entry.start;
        }
        return Float.NaN;
    }

    /**
     * Trial layout at a value. The engine is restored afterwards, so no value stays set. The check
     * reads selected or enabled, so it varies only if step updates those fields.
     */
    private boolean applyAndCheck(ConstraintVariable vertex, float value)
            throws Exception {

        int state = context.getRelationResolver().mark();
        // Trials always pass false, so forced scaling happens only through applyValue.
        context.getRelationResolver().addFlag(value, vertex, false);
        step();
        context.getRelationResolver().rollback(state);

        return isVisibleFor(vertex);
    }

    /**
     * ConnectorLayout and vertex types 22 and 27 test selected; every other case tests enabled.
     */
    private boolean isVisibleFor(ConstraintVariable vertex) {
        // A BulletLayoutStage tests selected for every vertex type, so for it the type check below
        // never decides anything.
        if (this instanceof BulletLayoutStage) {
            return selected;
        }
        if (vertex.getType() == 22 || vertex.getType() == 27) {
            return selected;
        }
        return enabled;
    }

    /**
     * Unlike applyAndCheck, this does not restore engine state, so the value stays set for the
     * later step calls.
     */
    private void applyValue(WeightedEdge entry, float value, boolean forceScale)
            throws Exception {

        // The flag stays until layoutChildren rolls back, so trials for later children run on top
        // of it.
        context.getRelationResolver().addFlag(value, entry.variable, forceScale);
        step();

        // Logged after the step, for both searched and fallback values.
        context.getErrorReporter().logRuleValue(entry.key, value);
    }

    public void draw(ShapeCollector builder) {

        // createShape returns null for an empty extent, and paintShape then adds nothing.
        paintShape(createShape(), builder);
    }

    /**
     * A null shape adds nothing. Without a layer the shape goes in at z-order 0.
     */
    protected final void paintShape(DmlShape shape, ShapeCollector builder) {
        if (shape != null) {
            builder.addShape(shape, (layer != null) ? layer.getZOrder() : 0);
        }
    }

    public final SolverVariable getAnimation(int idx) {
        return children.getIndexed(idx);
    }

    public void resolveMarkers() {
        // Each call asks createIndexed for variables of types 61 and 16 and overwrites both
        // markers; these are the two types that layoutChild lets through to adjustRange.
        labelChild = children.createIndexed(61);
        valueChild = children.createIndexed(16);
    }

    public void collectText(com.drarorel.tika.asp.words.internal.OrderedMap<String> args) {

    }

    /**
     * Returns null when either packed size component is zero or negative, so draw adds no shape.
     * The owner comes from the end point when one is set.
     */
    protected final DmlShape createShape() {

        // The low 32 bits are the width as float bits. A zero or negative width or height, such as
        // a 0 by 50 extent, makes draw add nothing.
        if (Float.intBitsToFloat((int) size) <= 0
                || com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(size) <= 0) {
            return null;
        }

        ShapeBuilder formatter = context.getShapeBuilder();
        DmlShape shape = formatter.buildShapeProperties(layer, computeBounds());
        // Without an end point set through setFill, the container is null.
        shape.setContainer((end != null) ? end.getOwner() : null);
        context.getShapeBuilder().applyFont(shape, styleName, false);
        return shape;
    }

    
    /**
     * Absolute bounds: the packed origin is summed with every ancestor's origin. Example: (5,5)
     * under a parent at (10,20) gives (15,25). Size is unchanged.
     */
    public final com.drarorel.tika.asp.words.internal.RectF computeBounds() {
        long in = origin;
        // Walks up to the root, so a node without a parent gets its own origin back.
        for (var node = parent; node != null; node = node.parent) {
            in = com.drarorel.tika.asp.words.internal.FixedPoint.pack(Float.intBitsToFloat((int) in)
                            + Float.intBitsToFloat((int) node.origin),
                    com.drarorel.tika.asp.words.internal.FixedPoint.getY(in) + com.drarorel.tika.asp.words.internal.FixedPoint.getY(node.origin));
        }
        return new com.drarorel.tika.asp.words.internal.RectF(in, size);
}

    public final AnimationNode getParent() {
        return parent;
    }

    public final void setParent(AnimationNode value) {
        parent = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        name = value;
    }

    public final String getStyleName() {
        return styleName;
    }

    public final void setStyleName(String value) {
        styleName = value;
    }

    public final DiagramNode getBorder() {
        return startPoint;
    }

    public final void setBorder(DiagramNode value) {
        startPoint = value;
    }

    public final void setFill(DiagramNode value) {
        end = value;
    }

    public final ArrayList<DiagramNode> getPoints() {
        // Returns the stored list itself, which is null until setPoints is called.
        return points;
    }

    public final void setPoints(ArrayList<DiagramNode> value) {
        points = value;
    }

    public final ShapeInfo getLayer() {
        return layer;
    }

    public final void setLayer(ShapeInfo value) {
        layer = value;
    }

    public final ConstraintGraph getAnimations() {
        // Returns the graph built in the constructor, the same one that layoutChildren iterates.
        return children;
    }

    public final long getExtent() {
        return size;
    }

    public final void setExtent(long value) {
        size = value;
    }

    public final long getOffset() {
        return origin;
    }

    public final void setOffset(long value) {
        origin = value;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean value) {
        selected = value;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    public final SolverVariable getStartMarker() {
        return labelChild;
    }

    public final SolverVariable getEndMarker() {
        return valueChild;
    }

    public final RenderContext2 getContext() {
        return context;
    }

    /**
     * The tracer of the layout: ConstraintGraph reports to it when it starts applying this node's
     * constraints to its children and when it has done so.
     */
    public final ConstraintTracer getRenderer() {
        return context.getErrorReporter();
    }
}
