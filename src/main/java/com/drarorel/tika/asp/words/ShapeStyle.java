/*
 * A plain mutable holder for a linear gradient's geometry and its two stop-order flags, read and
 * written only through final accessors. It computes nothing itself, so whoever fills it decides
 * how the values relate.
 */
package com.drarorel.tika.asp.words;

/**
 * The vector of a linear SVG gradient in user space: its start and end points, the difference
 * between them, its length and its angle in degrees, with two flags for how the stops are laid
 * along it. Every value starts at 0 or false.
 */
final class ShapeStyle
{
    /** The x of the start point (x1). */
    final float getStartX() { return startX; }
    final void setStartX(float value) { startX = value; }

    /** The y of the start point (y1). */
    final float getStartY() { return startY; }
    final void setStartY(float value) { startY = value; }

    /** The x of the end point (x2). */
    final float getEndX() { return endX; }
    final void setEndX(float value) { endX = value; }

    /** The y of the end point (y2). */
    final float getEndY() { return endY; }
    final void setEndY(float value) { endY = value; }

    /** The end x minus the start x. */
    final float getWidth() { return width; }
    final void setWidth(float value) { width = value; }

    /** The end y minus the start y. */
    final float getHeight() { return height; }
    final void setHeight(float value) { height = value; }

    /** The distance from the start point to the end point. */
    final float getLength() { return length; }
    final void setLength(float value) { length = value; }

    /** The angle of the vector in degrees, between -90 and 90. */
    final float getAngle() { return angle; }
    final void setAngle(float value) { angle = value; }

    /** Whether the stops are walked from the last to the first. */
    final boolean isReversed() { return reversed; }
    final void setReversed(boolean value) { reversed = value; }

    /** Whether stop positions are measured from the far end of the vector. */
    final boolean isInverted() { return inverted; }
    final void setInverted(boolean value) { inverted = value; }

    /**
     * The ten fields are independent. Setting the start or end point leaves width, height, length
     * and angle as they were, and setAngle stores any value without checking the -90 to 90 range,
     * so the caller must set every derived value to match.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float width;
    private float height;
    private float length;
    private float angle;
    private boolean reversed;
    private boolean inverted;
}
