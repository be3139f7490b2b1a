/*
 * Walks a drawing tree as a visitor and records the largest absolute coordinate-like value seen,
 * the largest font size and running element counts. measure clears the state and hands this
 * visitor to the root's accept; the tree then calls back into the visit overloads. Those overloads
 * funnel every coordinate into trackX, and points met while the PathList from getColor is being
 * walked also go to trackY. Packed points are split into two floats before they are tracked. Read
 * the getters after measure returns; each new measure call starts again from zero.
 */
package tika.words.internal;

public final class LayoutBoundsVisitor extends ImageField implements Drawer {
    /**
     * True only while visitGroup walks a PathList; while it is set, polyline and curve points also
     * count toward maxAbsY.
     */
    private boolean inGroup;
    /**
     * Largest absolute value among bounds edges, matrix entries, span lengths and unpacked points;
     * it starts at 0, so it is never negative.
     */
    private float maxAbsX;
    private float maxAbsY;
    /**
     * Largest font size in points from LayoutNode fonts; a negative size never raises it above 0.
     */
    private float maxWeight;
    private int elementCount;
    private int itemCount;

    public final void measure(Glyph2 glyphArray) throws Exception {
        // Clears the maxima and counters so nothing carries over from an earlier call; inGroup is
        // cleared too, since an exception thrown inside visitGroup would have left it true.
        this.reset();
        this.inGroup = false;
        glyphArray.accept(this);
    }

    private void reset() {
        this.maxAbsX = 0.0F;
        this.maxAbsY = 0.0F;
        this.maxWeight = 0.0F;
        this.elementCount = 0;
        this.itemCount = 0;
    }

    @Override
    public final void visit(Canvas2 groupNode) throws Exception {
        ++this.elementCount;
        // Bounds come first, then the getColor PathList under the group flag, then the pen matrix;
        // each step can only raise the maxima, so this order does not change the result.
        this.measureNode(groupNode.getImageField());
        this.visitGroup(groupNode.getColor());
        this.measureFrame(groupNode.getPen());
    }

    private void measureNode(ImageField node) {
        // A null field skips measurement; a non-null node must return non-null bounds from
        // getFieldType, because measureBounds reads them without a check.
        if (node != null) {
            this.measureBounds(node.getFieldType());
        }
    }

    private void trackX(float x) {
        // Comparing absolute values drops the sign: with a maximum of 3, tracking -7.5 raises it
        // to 7.5. A NaN fails the comparison and is ignored.
        if (Math.abs(x) > this.maxAbsX) {
            this.maxAbsX = Math.abs(x);
        }
    }

    private void trackY(float y) {
        if (Math.abs(y) > this.maxAbsY) {
            this.maxAbsY = Math.abs(y);
        }
    }

    private void measureBounds(Rect box) {
        // All four edges feed maxAbsX, not maxAbsY.
        this.trackX(box.getLeft());
        this.trackX(box.getTop());
        this.trackX(box.getRight());
        this.trackX(box.getBottom());
    }

    private void measureFrame(Matrix transform) {
        if (transform != null) {
            // All six matrix entries, the translation included, count as magnitudes for the X
            // maximum.
            this.trackX(transform.getM11());
            this.trackX(transform.getM12());
            this.trackX(transform.getM21());
            this.trackX(transform.getM22());
            this.trackX(transform.getDx());
            this.trackX(transform.getDy());
        }
    }

    private void visitGroup(PathList group) throws Exception {
        if (group != null) {
            // The flag covers only the nested accept call; an exception from accept leaves it true
            // until measure clears it.
            this.inGroup = true;
            group.accept(this);
            this.inGroup = false;
        }

    }

    @Override
    public final void visit(LayoutNode visual) throws Exception {
        ++this.elementCount;
        this.trackWeight(visual.getFont());
        this.visitGroup(visual.getColor());
        this.measureFrame(visual.getPen());
        this.measurePacked(visual.getPosition());
        this.measureEncoded(visual.getExtent());
    }

    private void trackWeight(SizedFont font) {
        // font must not be null; Math.max keeps the largest size, so sizes 10 and then 8 leave 10.
        this.maxWeight = Math.max(this.maxWeight, font.getSizePoints());
    }

    @Override
    public final void visit(ShapeElement vectorShape) throws Exception {
        this.measureSpan(vectorShape.getGeometry());
        this.visitFill(vectorShape.getFill());
        this.visitGroup(vectorShape.getColor());
        this.measureFrame(vectorShape.getPen());
        // The transform is walked with this same visitor, so getTransform must not return null.
        vectorShape.getTransform().accept(this);
    }

    private void visitFill(Fill fill) throws Exception {
        // Only ShapeFill instances are inspected; the fill type code then picks the cast, 3 as
        // SpanFill and 4 as PatternFill, and other codes add nothing.
        if (fill instanceof ShapeFill) {
            switch (fill.getFillType()) {
                case 3:
                    this.measureSpan(((SpanFill) fill).getSpan());
                    return;
                case 4:
                    PatternFill pattern = (PatternFill) fill;
                    this.measurePacked(pattern.getOrigin());
                    // Pattern content is walked with the same visitor, so its points are measured
                    // under the current group flag.
                    pattern.getContent().accept(this);
                    break;
                default:
                    break;
            }
        }
    }

    private void measureSpan(Span span) {
        if (span != null) {
            this.trackX(span.getLength());
        }
    }

    @Override
    public final void visit(Contour contour) {
    }

    @Override
    public final void drawItem(Contour contour) {
    }

    @Override
    public final void visit(Polyline polyline) {
        // Each point goes to the X maximum and, inside a group, to the Y maximum as well.
        for(int i = 0; i < polyline.getPoints().getCount(); ++i) {
            long pt = polyline.getPoints().get(i);
            this.measurePacked(pt);
            if (this.inGroup) {
                this.measurePackedY(pt);
            }
        }

    }

    // the low 32 bits hold the first coordinate as raw float bits
    private void measurePacked(long packed) {
        this.trackX(Float.intBitsToFloat((int) packed));
        // The other coordinate comes from PackedPoint.unpackY; both halves count only toward
        // maxAbsX.
        this.trackX(PackedPoint.unpackY(packed));
    }

    private void measurePackedY(long packed) {
        // Same split as measurePacked, but it feeds maxAbsY; callers reach it only while inGroup
        // is true.
        this.trackY(Float.intBitsToFloat((int) packed));
        this.trackY(PackedPoint.unpackY(packed));
    }

    @Override
    public final void visit(CubicCurve curve) {
        this.measurePacked(curve.getStart());
        this.measurePacked(curve.getEnd());
        this.measurePacked(curve.getControl1());
        this.measurePacked(curve.getControl2());
        if (this.inGroup) {
            this.measurePackedY(curve.getStart());
            this.measurePackedY(curve.getEnd());
            this.measurePackedY(curve.getControl2());
            this.measurePackedY(curve.getControl1());
        }

    }

    @Override
    public final void visit(ImageSource bitmapVisual) {
        // Bitmaps are the only nodes that raise itemCount as well as elementCount.
        ++this.elementCount;
        ++this.itemCount;
        this.measurePacked(bitmapVisual.getPosition());
        this.measureEncoded(bitmapVisual.getExtent());
    }

    private void measureEncoded(long coords) {
        // Same low-half float read as measurePacked, but the other half goes through
        // PackedFloatPair.unpackY.
        this.trackX(Float.intBitsToFloat((int) coords));
        this.trackX(PackedFloatPair.unpackY(coords));
    }

    @Override
    public final void visit(Trace trace) {
        ++this.elementCount;
        this.measurePacked(trace.getPosition());
    }

    @Override
    public final void visit(Range range) {
        ++this.elementCount;
        this.measurePacked(range.getPosition());
    }

    @Override
    public final void visit(WordInfo pane) {
        ++this.elementCount;
        // Only the bounds rectangle is measured, and like the other bounds-based visits it feeds
        // maxAbsX.
        this.measureBounds(pane.getBounds());
    }

    @Override
    public final void visit(TextFieldModel chrome) {
        ++this.elementCount;
        this.measureBounds(chrome.getBounds());
    }

    @Override
    public final void visit(FlaggedEntry badge) {
        ++this.elementCount;
        this.measureBounds(badge.getBounds());
    }

    @Override
    public final void visit(ListEntry entry) {
        ++this.elementCount;
        this.measureBounds(entry.getBounds());
    }

    @Override
    public final boolean visit(ValueNode node) {
        ++this.elementCount;
        return true;
    }

    @Override
    public final void visit(PageContext note) {
        ++this.elementCount;
    }

    /**
     * Before measure has run, this returns the field's default of 0.
     */
    public final float getMaxAbsX() {
        return this.maxAbsX;
    }

    public final float getMaxWeight() {
        return this.maxWeight;
    }
}
