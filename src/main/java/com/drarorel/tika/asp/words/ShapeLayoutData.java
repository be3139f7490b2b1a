/*
 * Keeps per-shape layout values next to the shape. The constructors derive a stroke weight and a
 * width from the shape and its markup language. Bounds, offset, wrap points, rotation and anchor
 * flags are set later by callers. getTransformedOffset runs the packed offset through the shape's
 * page transform, and hasSpecialWrap reads the wrap type from the shape on each call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;

/**
 * Layout data for one shape: bounds, packed offset, width, stroke weight, rotation, text frame and
 * flags.
 */
final class ShapeLayoutData implements RootHolder, Cloneable {

    public final RectF getBounds() {
        return this.bounds;
    }

    public final void setBounds(RectF value) {
        this.bounds = value;
    }

    /**
     * The layout bounds: a renderer moves the converted shape so their top left corner is at the
     * origin.
     */
    @Override
    public final RectF getRootNode() {
        // Returns the same object as getBounds, so both follow setBounds.
        return this.bounds;
    }

    final ShapeBase getShapeBase() {
        return shape;
    }

    /**
     * A null shape fails here. Stroke weight is copied only from Shape instances and width only
     * for markup language 1; otherwise both stay 0.
     */
    ShapeLayoutData(ShapeBase shape) {
        if (shape == null) {
            throw new NullPointerException("shape");
        }

        this.shape = shape;

        // When the cast gives null, strokeWeight stays 0 and the widening below is skipped as
        // well.
        Shape shp = NodeUtils.safeCast(shape, Shape.class);
        if (shp != null) {
            this.strokeWeight = shp.getStrokeWeight();
        }

        if (shape.getMarkupLanguage() == 1) {
            // The cast to float can drop precision from the shape's width.
            this.width = (float) shape.getWidth();

            // Such strokes thinner than one point are widened to one point.
            if (shp != null && shp.getStroke().getOn() && shp.getStrokeWeight() < 1) {
                // A stroke that is on with weight 0.25 is stored as 1; with the stroke off, 0.25
                // is kept.
                this.strokeWeight = 1;
            }
        }
    }

    ShapeLayoutData(ShapeBase shape, long offset) {
        // The base constructor runs first, so strokeWeight and width are set before the offset.
        this(shape);

        this.offset = offset;
    }

    /**
     * The offset always starts at 0. A positive strokeWeight replaces the width; zero or negative
     * keeps the width set by the base constructor.
     */
    ShapeLayoutData(ShapeBase shape, long bounds, float strokeWeight) {
        // With strokeWeight 2.5 the width becomes 2.5; with 0 it keeps the value from the base
        // constructor.
        this(shape, 0L);
        if (strokeWeight > 0) {
            this.width = strokeWeight;
        }
    }

    final float getWidth() {
        return width;
    }

    final long getOffset() {
        return offset;
    }

    final void setOffset(long value) {
        offset = value;
    }

    // The offset holds two packed floats; they are transformed by the shape and packed again.
    final long getTransformedOffset() {
        // The rectangle starts at the origin, so only the transformed extents reach the packed
        // result; any translation is dropped.
        RectF transformed = this.shape.transformBoundsToPage(new RectF(
                0,
                0,
                Float.intBitsToFloat((int) this.offset),
                FixedPoint.getY(this.offset)
        ));
        // The packed result is taken from the transformed rectangle's width and height, not from
        // its corners.
        return FixedPoint.pack(
                transformed.getWidth(),
                transformed.getHeight());
    }

    final WrapPoints getWrapInfo() {
        return this.textFrame;
    }

    final void setWrapInfo(WrapPoints value) {
        this.textFrame = value;
    }

    /**
     * True for wrap type 4 or 5 under either markup language; every other wrap type gives false.
     */
    final boolean hasSpecialWrap() {
        // The wrap type is read from the shape's attributes on every call, so it follows later
        // changes to them.
        if (isLegacyMarkup() && (this.shape.getShapeAttrs().getWrapType() == 4 || this.shape.getShapeAttrs().getWrapType() == 5)) {
            return true;
        }

        if (!isLegacyMarkup() && (this.shape.getShapeAttrs().getWrapType() == 4 || this.shape.getShapeAttrs().getWrapType() == 5)) {
            return true;
        }

        return false;
    }

    private boolean isLegacyMarkup() {
        // Only markup language 0 counts as legacy; any other value, such as 1, does not.
        if (this.shape.getMarkupLanguage() == 0) {
            return true;
        }

        return false;
    }

    final boolean isLayoutInCell() {
        return this.layoutInCell;
    }

    final void setLayoutInCell(boolean value) {
        this.layoutInCell = value;
    }

    final boolean isLockAnchor() {
        return this.lockAnchor;
    }

    final void setLockAnchor(boolean value) {
        this.lockAnchor = value;
    }

    final double getStrokeWeight() {
        return this.strokeWeight;
    }

    final float getRotation() {
        return this.rotation;
    }

    final void setRotation(float value) {
        this.rotation = value;
    }

    private float width;
    /**
     * Packed pair of floats with x as the float bits of the low 32 bits; it is 0 unless the second
     * constructor or setOffset sets it.
     */
    private long offset = 0;
    /**
     * Kept as a double while width is a float; getStrokeWeight returns it unchanged.
     */
    private double strokeWeight;
    private ShapeBase shape;
    /**
     * Starts as RectF.EMPTY rather than null, so getBounds has a value before setBounds is called.
     */
    private RectF bounds = RectF.EMPTY;
    private float rotation;
    /**
     * Null until setWrapInfo is called.
     */
    private WrapPoints textFrame;
    private boolean lockAnchor;
    private boolean layoutInCell;
}
