/*
 * Holds the placement of a shape, meaning its offset, width, height, a rotation angle and a flip
 * code, and turns these into matrices. buildMatrix and scale both compose around the center from
 * packCenter, which is the offset plus half the size. The flip code is 0 for none, 1 for
 * horizontal, 2 for vertical and 3 for both, as buildMatrix reads it. getCenter is a separate
 * value relative to the shape's own box; it falls back to half the size when no center was set.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

class ShapeTransform {

    final Transform buildMatrix() {
        var matrix = new Transform();
        long center = this.packCenter();
        matrix.translate(-Float.intBitsToFloat((int)center), -FixedPoint.getY(center), 1);
        // Codes 1 and 3 mirror X and codes 2 and 3 mirror Y; each mirror becomes a -1 scale
        // factor.
        boolean hf = (this.flipOrientation == 1 || this.flipOrientation == 3);
        boolean vf = (this.flipOrientation == 2 || this.flipOrientation == 3);
        matrix.scale((float)(hf ? -1 : 1), (float)(vf ? -1 : 1), 1);
        matrix.rotate((float)this.rotation.getDegrees(), 1);
        matrix.translate(Float.intBitsToFloat((int)center), FixedPoint.getY(center), 1);
        return matrix;
    }

    void scale(double scaleX, double scaleY) {
        Transform scalar = new Transform();
        // The center is taken from the size before scaling. Only the offset is moved through the
        // center-based matrix; width and height are multiplied directly.
        long center = this.packCenter();
        scalar.translate(-Float.intBitsToFloat((int)center), -FixedPoint.getY(center), 1);
        scalar.scale((float)scaleX, (float)scaleY, 1);
        scalar.translate(Float.intBitsToFloat((int)center), FixedPoint.getY(center), 1);
        this.unpackOffset(scalar.transformPoint(this.packOffset()));
        this.width *= scaleX;
        this.height *= scaleY;
    }

    void translate(float x, float y) {
        this.offsetX += (double)x;
        this.offsetY += (double)y;
    }

    ShapeTransform copy() {
        var dst = new ShapeTransform();
        this.copyTo(dst);
        return dst;
    }

    public final boolean sameAs(ShapeTransform object) {
        // Doubles are compared with DoubleUtil.areEqual rather than ==. The stored center is not
        // compared, so two transforms that differ only in center count as the same.
        return object.flipOrientation == this.flipOrientation && object.inverted == this.inverted && DoubleUtil.areEqual(object.height, this.height) && DoubleUtil.areEqual(object.rotation.getValue(), this.rotation.getValue()) && DoubleUtil.areEqual(object.width, this.width) && DoubleUtil.areEqual(object.offsetX, this.offsetX) && DoubleUtil.areEqual(object.offsetY, this.offsetY);
    }
    
    protected final void copyTo(ShapeTransform dst) {
        dst.flipOrientation = this.flipOrientation;
        dst.height = this.height;
        // Copies the Angle reference, so source and destination share one Angle object. Center is
        // not copied, so a new copy keeps its default center.
        dst.rotation = this.rotation;
        dst.inverted = this.inverted;
        dst.width = this.width;
        dst.offsetX = this.offsetX;
        dst.offsetY = this.offsetY;
    }
 
    final int getFlipOrientation() {
        return this.flipOrientation;
    }
    final void setFlipOrientation(int value) {
        this.flipOrientation = value;
    }

    final Angle getRotation() {
        return this.rotation;
    }
    final void setRotation(Angle value) {
        this.rotation = value;
    }

    final double getWidth() {
        return this.width;
    }
    final void setWidth(double value) {
        this.width = value;
    }

    final double getHeight() {
        return this.height;
    }
    final void setHeight(double value) {
        this.height = value;
    }

    final double getOffsetX() {
        return this.offsetX;
    }
    final void setOffsetX(double value) {
        this.offsetX = value;
    }

    final double getOffsetY() {
        return this.offsetY;
    }
    final void setOffsetY(double value) {
        this.offsetY = value;
    }

    /**
     * Moves the shape by dx, dy; the size and the rotation stay.
     */
    final void offset(float dx, float dy) {
        this.offsetX += dx;
        this.offsetY += dy;
    }

    final long packOffset() {
        // Offsets are narrowed to float when packed, so unpacking after a round trip can lose
        // double precision.
        return FixedPoint.pack((float)this.offsetX, (float)this.offsetY);
    }

    final void unpackOffset(long offset) {
        this.offsetX = (double)Float.intBitsToFloat((int)offset);
        this.offsetY = (double)FixedPoint.getY(offset);
    }

    final RectF getBounds() {
        return new RectF((float)this.offsetX, (float)this.offsetY, (float)this.width, (float)this.height);
    }

    final long getCenter() {
        long center = this.center;
        // An empty stored center means none was set. The fallback is half the width and height,
        // measured from the shape's corner rather than from its offset.
        if (FixedPoint.isEmpty(center)) {
            center = FixedPoint.pack((float)(this.width / 2.0), (float)(this.height / 2.0));
        }
        return center;
    }
    final void setCenter(long value) {
        this.center = value;
    }
    final long packCenter() {
        return FixedPoint.pack((float)(this.offsetX + this.width / 2.0), (float)(this.offsetY + this.height / 2.0));
    }

    /**
     * Fixed at 1 here; the class keeps no scale field, and scale() changes width and height
     * instead.
     */
    float getScaleX() { return 1.0f; }
    float getScaleY() { return 1.0f; }

    private int flipOrientation = 0;
    private Angle rotation = new Angle();
    private boolean inverted;
    private double width;
    private double height;
    private double offsetX;
    private double offsetY;
    private long center = 0;

    static {
        new Bounds();
    }
}
