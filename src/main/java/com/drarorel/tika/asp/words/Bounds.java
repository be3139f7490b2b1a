package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * The transform of a group shape: besides its place and size in the parent, it keeps the
 * coordinate space of its children (a:chOff and a:chExt), the rectangle that is mapped onto the
 * group's own. A child extent of 0 means the children use the group's size, so the scale is 1.
 */
class Bounds extends ShapeTransform {

    final double getChildOffsetX() {
        return childOffsetX;
    }

    final void setChildOffsetX(double value) {
        childOffsetX = value;
    }

    final double getChildOffsetY() {
        return childOffsetY;
    }

    final void setChildOffsetY(double value) {
        childOffsetY = value;
    }

    final double getChildWidth() {
        return childWidth;
    }

    final void setChildWidth(double value) {
        childWidth = value;
    }

    final double getChildHeight() {
        return childHeight;
    }

    final void setChildHeight(double value) {
        childHeight = value;
    }

    /**
     * Group width over child width, for example 200 over 100 gives 2.
     */
    @Override
    float getScaleX() {
        return childWidth == 0.0 ? 1.0f : (float) (getWidth() / childWidth);
    }

    @Override
    float getScaleY() {
        return childHeight == 0.0 ? 1.0f : (float) (getHeight() / childHeight);
    }

    /**
     * The group's place in its parent, packed with FixedPoint.
     */
    final long packedPosition() {
        return packOffset();
    }

    /**
     * Maps child coordinates onto the group's own, each axis also scaled by the given factor:
     * the child offset moves to the origin, then the child extent is scaled onto the size. The
     * matrix is kept until release.
     */
    final Transform toTransform(double factorX, double factorY) {
        Transform matrix = new Transform();
        matrix.translate((float) -childOffsetX, (float) -childOffsetY, Transform.APPEND);
        matrix.scale((float) (getScaleX() * factorX), (float) (getScaleY() * factorY), Transform.APPEND);
        this.matrix = matrix;
        return matrix;
    }

    /**
     * Drops the matrix toTransform keeps.
     */
    final void release() {
        this.matrix = null;
    }

    @Override
    ShapeTransform copy() {
        Bounds dst = new Bounds();
        copyTo(dst);
        dst.childOffsetX = childOffsetX;
        dst.childOffsetY = childOffsetY;
        dst.childWidth = childWidth;
        dst.childHeight = childHeight;
        return dst;
    }

    private double childOffsetX;
    private double childOffsetY;
    private double childWidth;
    private double childHeight;
    private Transform matrix;
}
