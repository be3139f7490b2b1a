package tika.words;

import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;
import tika.words.internal.CollectionUtil;

/**
 * Layout data for one shape: bounds, packed offset, width, stroke weight, rotation, text frame and
 * flags.
 */
final class ShapeLayout4 implements ModelProvider, Cloneable {

    @Override
    public final Rect getModel() {
        return this.bounds;
    }

    public final void setBounds(Rect value) {
        this.bounds = value;
    }

    final ShapeBase getShape() {
        return shape;
    }

    /**
     * A null shape fails here. Stroke weight is copied only from Shape instances and width only
     * for markup language 1; otherwise both stay 0.
     */
    ShapeLayout4(ShapeBase shape) {
        if (shape == null) {
            throw new NullPointerException("shape");
        }

        this.shape = shape;

        Shape shp = CollectionUtil.safeCast(shape, Shape.class);
        if (shp != null) {
            this.strokeWeight = shp.getStrokeWeight();
        }

        if (shape.getMarkupLanguage() == 1) {
            this.width = (float) shape.getWidth();

            // Such strokes thinner than one point are widened to one point.
            if (shp != null && shp.getStroke().hasVisibleLine() && shp.getStrokeWeight() < 1) {
                this.strokeWeight = 1;
            }
        }
    }

    ShapeLayout4(ShapeBase shape, long offset) {
        this(shape);

        this.offset = offset;
    }

    /**
     * The offset always starts at 0. A positive strokeWeight replaces the width; zero or negative
     * keeps the width set by the base constructor.
     */
    ShapeLayout4(ShapeBase shape, long bounds, float strokeWeight) {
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
    final long computeLeft() {
        // The rectangle starts at the origin, so only the transformed extents reach the packed
        // result; any translation is dropped.
        Rect transformed = this.shape.transformBounds(new Rect(
                0,
                0,
                Float.intBitsToFloat((int) this.offset),
                PackedFloatPair.unpackY(this.offset)
        ));
        return PackedFloatPair.packFloats(
                transformed.getExtentX(),
                transformed.getExtentY());
    }

    final WrapPoints getTextFrame() {
        return this.textFrame;
    }

    final void setTextFrame(WrapPoints value) {
        this.textFrame = value;
    }

    /**
     * True for wrap type 4 or 5 under either markup language; every other wrap type gives false.
     */
    final boolean hasSpecialWrap() {
        if (isLegacyMarkup() && (this.shape.getShapeAttrs().getWrapType() == 4 || this.shape.getShapeAttrs().getWrapType() == 5)) {
            return true;
        }

        if (!isLegacyMarkup() && (this.shape.getShapeAttrs().getWrapType() == 4 || this.shape.getShapeAttrs().getWrapType() == 5)) {
            return true;
        }

        return false;
    }

    private boolean isLegacyMarkup() {
        if (this.shape.getMarkupLanguage() == 0) {
            return true;
        }

        return false;
    }

    final boolean isRelative() {
        return this.relative;
    }

    final void setRelative(boolean value) {
        this.relative = value;
    }

    final boolean isVisible() {
        return this.visible;
    }

    final void setVisible(boolean value) {
        this.visible = value;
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
    private long offset = 0;
    private double strokeWeight;
    private ShapeBase shape;
    /**
     * Starts as Rect.EMPTY rather than null, so getModel has a value before setBounds is called.
     */
    private Rect bounds = Rect.EMPTY;
    private float rotation;
    private WrapPoints textFrame;
    private boolean visible;
    private boolean relative;
}
