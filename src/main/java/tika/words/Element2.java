package tika.words;

import java.util.ArrayList;

/**
 * Base class for a laid-out element. Subclasses supply layoutContent; layout runs it once, then
 * fits each child arc by search.
 */
abstract class Element2 {

    private Element2 parent;
    private String name;
    private String styleName;
    private DiagramPart startPoint;
    private DiagramPart endPoint;
    private ArrayList<DiagramPart> points;
    private DiagramNode layer;
    private LayoutSolver children;
    private long size;
    private long origin;
    private boolean selected;
    private boolean enabled;
    private LayoutVertex labelChild;
    private LayoutVertex valueChild;
    private RenderContext2 context;

    protected Element2(RenderContext2 context) {
        this.context = context;
        children = new LayoutSolver(this, this.context);
    }

    public final void layout() throws Exception {

        // Engine state is saved and restored around the content pass, so its changes do not carry
        // into the child pass.
        int state = context.getLayoutEngine().saveState();
        layoutContent();
        context.getLayoutEngine().restoreState(state);
        layoutChildren();
    }

    protected abstract void layoutContent() throws Exception;

    public void onLayoutDone() throws Exception {
    }

    public void onSizeChanged(long value) {
    }

    private void layoutChildren() throws Exception {

        // One save and restore covers all children. A value applied to one child stays in force
        // for the children after it until this restore.
        int state = context.getLayoutEngine().saveState();

        for (PathEntry entry : children.getArcs()) {
            layoutChild(entry);
        }

        context.getLayoutEngine().restoreState(state);
    }

    /**
     * Vertex types 22 and 27 always go to bisection, whatever the target kind. Range adjustment
     * runs only for target kind 2, vertex type 61 or 16 (the types findSpecialChildren creates),
     * and only inside a ConnectorLayout.
     */
    private void layoutChild(PathEntry entry) throws Exception {

        if (entry.vertex.getType() == 22 || entry.vertex.getType() == 27) {
            adjustByBisection(entry);
            return;
        }
        if (entry.target.getKind() != 2) {
            return;
        }
        if (entry.vertex.getType() != 61 && entry.vertex.getType() != 16) {
            return;
        }
        if (!(this instanceof ConnectorLayout)) {
            return;
        }

        adjustRange(entry);
    }

    private void adjustByBisection(PathEntry entry) throws Exception {

        // An element that already passes the check is left unchanged.
        if (isVisibleFor(entry.vertex)) {
            return;
        }

        int maxPx = (int) entry.vertex.getBottom();
        int minPx;
        if (Float.isNaN(minPx = (int) NodeUtils.toUnits((float) entry.cost))) {
            return;
        }

        // An empty or inverted range leaves the value unchanged.
        if (minPx >= maxPx) {
            return;
        }

        context.getDiagnostics().logScalingAlgorithm(entry.target, minPx, maxPx);

        // If even the minimum fails, the minimum is applied anyway.
        if (!applyAndCheck(entry.vertex, minPx)) {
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
            if (applyAndCheck(entry.vertex, mid)) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        applyValue(entry, lo, false);
    }

    private void adjustRange(PathEntry entry) throws Exception {

        if (isVisibleFor(entry.vertex)) {
            return;
        }

        // The range spans the vertex bottom and toValue's result, in either order, with its top
        // clamped to the vertex right.
        float maxPx = entry.vertex.getBottom();
        float minPx = toValue(entry, maxPx);

        float lo = Math.min(maxPx, minPx);
        float hi = Math.max(maxPx, minPx);
        if (lo > entry.vertex.getRight()) {
            return;
        }
        if (hi > entry.vertex.getRight()) {
            hi = entry.vertex.getRight();
        }

        context.getDiagnostics().logLayoutStartSize(entry.target, lo, hi);

        // If the lower bound already passes, it is the smallest passing value.
        if (applyAndCheck(entry.vertex, lo)) {
            applyValue(entry, lo, false);
            return;
        }

        // If even the clamped upper bound fails, it is applied with forced scaling.
        if (!applyAndCheck(entry.vertex, hi)) {
            applyValue(entry, hi, true);
            return;
        }

        // binary search for the smallest value that passes the check
        float low = lo;
        float high = hi;
        // Invariant: low fails and high passes. The loop stops once they are within 1, so the
        // result is at most 1 above the true minimum. Example: 10..20 tries 15 first.
        while (high - low > 1) {
            float mid = (high + low) / 2;
            if (applyAndCheck(entry.vertex, mid)) {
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
    private static float toValue(PathEntry entry, float origin) {

        if (!Double.isNaN(entry.cost)) {
            if (!Double.isInfinite(entry.cost)) {
                return (float) entry.cost;
            }
            // an infinite cost is replaced by a fixed value
            return (float) (1583.0 / 2.834645669291339);
        }
        if (!Double.isNaN(entry.weight)) {
            return origin * (float) entry.weight;
        }
        return Float.NaN;
    }

    /**
     * Trial layout at a value. The engine is restored afterwards, so no value stays set. The check
     * reads selected or enabled, so it varies only if layoutContent updates those fields.
     */
    private boolean applyAndCheck(BoxShape vertex, float value)
            throws Exception {

        int state = context.getLayoutEngine().saveState();
        context.getLayoutEngine().setValue(value, vertex, false);
        layoutContent();
        context.getLayoutEngine().restoreState(state);

        return isVisibleFor(vertex);
    }

    /**
     * ConnectorLayout and vertex types 22 and 27 test selected; every other case tests enabled.
     */
    private boolean isVisibleFor(BoxShape vertex) {
        if (this instanceof ConnectorLayout) {
            return selected;
        }
        if (vertex.getType() == 22 || vertex.getType() == 27) {
            return selected;
        }
        return enabled;
    }

    /**
     * Unlike applyAndCheck, this does not restore engine state, so the value stays set for the
     * later layoutContent calls.
     */
    private void applyValue(PathEntry entry, float value, boolean forceScale)
            throws Exception {

        context.getLayoutEngine().setValue(value, entry.vertex, forceScale);
        layoutContent();

        context.getDiagnostics().logRuleValue(entry.target, value);
    }

    public void paint(ShapeCollector builder) {

        paintShape(createShape(), builder);
    }

    /**
     * A null shape adds nothing. Without a layer the shape goes in at z-order 0.
     */
    protected final void paintShape(DmlTypedShape shape, ShapeCollector builder) {
        if (shape != null) {
            builder.addShape(shape, (layer != null) ? layer.getZOrder() : 0);
        }
    }

    public final LayoutVertex getChild(int idx) {
        return children.getVertices().get(idx);
    }

    public void findSpecialChildren() {
        labelChild = children.createVertex(61);
        valueChild = children.createVertex(16);
    }

    public void onLabelsChanged(tika.words.internal.AttrMap<String> args) {

    }

    /**
     * Returns null when either packed size component is zero or negative, so paint adds no shape.
     * The owner comes from the end point when one is set.
     */
    protected final DmlTypedShape createShape() {

        if (Float.intBitsToFloat((int) size) <= 0
                || tika.words.internal.PackedFloatPair.unpackY(size) <= 0) {
            return null;
        }

        ShapeFormatter formatter = context.getShapeFormatter();
        DmlTypedShape shape = formatter.createShape(layer, computeBounds());
        shape.setOwner((endPoint != null) ? endPoint.getOwner() : null);
        context.getShapeFormatter().applyStyle(shape, styleName, false);
        return shape;
    }

    
    /**
     * Absolute bounds: the packed origin is summed with every ancestor's origin. Example: (5,5)
     * under a parent at (10,20) gives (15,25). Size is unchanged.
     */
    public final tika.words.internal.Rect computeBounds() {
        long in = origin;
        for (var node = parent; node != null; node = node.parent) {
            in = tika.words.internal.PackedPoint.packFloats(Float.intBitsToFloat((int) in)
                            + Float.intBitsToFloat((int) node.origin),
                    tika.words.internal.PackedPoint.unpackY(in) + tika.words.internal.PackedPoint.unpackY(node.origin));
        }
        return new tika.words.internal.Rect(in, size);
}

    public final Element2 getParent() {
        return parent;
    }

    public final void setParent(Element2 value) {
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

    public final DiagramPart getStartPoint() {
        return startPoint;
    }

    public final void setStartPoint(DiagramPart value) {
        startPoint = value;
    }

    public final void setEndPoint(DiagramPart value) {
        endPoint = value;
    }

    public final ArrayList<DiagramPart> getPoints() {
        return points;
    }

    public final void setPoints(ArrayList<DiagramPart> value) {
        points = value;
    }

    public final DiagramNode getLayer() {
        return layer;
    }

    public final void setLayer(DiagramNode value) {
        layer = value;
    }

    public final LayoutSolver getChildren() {
        return children;
    }

    public final long getSize() {
        return size;
    }

    public final void setSize(long value) {
        size = value;
    }

    public final long getOrigin() {
        return origin;
    }

    public final void setOrigin(long value) {
        origin = value;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean value) {
        selected = value;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    public final LayoutVertex getLabelChild() {
        return labelChild;
    }

    public final LayoutVertex getValueChild() {
        return valueChild;
    }

    public final RenderContext2 getContext() {
        return context;
    }

    public final ConstraintTracer getRenderer() {
        return context.getDiagnostics();
    }
}
