/*
 * Holds 3D view settings whose setters silently ignore out-of-range values, keeping the previous
 * value or the field default. For example, setDepthPercent(10) leaves depthPercent at 100. copy()
 * clones the fields shallowly and then replaces the copy's extensions with the result of
 * copyExtensions().
 */
package com.drarorel.tika.asp.words;

final class Perspective3D extends BaseNode implements Cloneable {
    final Perspective3D copy() {
        Perspective3D result = (Perspective3D)memberwiseClone();
        result.setExtensions(copyExtensions());
        return result;
    }

    final int getDepthPercent() {
        return depthPercent;
    }

    final void setDepthPercent(int value) {
        // The accepted range is 20 to 2000 inclusive. Outside it the call does nothing.
        if (value >= 20 && value <= 2000)
            depthPercent = value;
    }

    final int getHeightPercent() {
        return heightPercent;
    }

    final void setHeightPercent(int value) {
        // The accepted range is 5 to 500 inclusive.
        if (value >= 5 && value <= 500)
            heightPercent = value;
    }

    final int getGapDepth() {
        return gapDepth;
    }

    final void setGapDepth(int value) {
        if (value >= 0 && value <= 100)
            gapDepth = value;
    }

    final boolean isRightAngleAxes() {
        return rightAngleAxes;
    }

    final void setRightAngleAxes(boolean value) {
        rightAngleAxes = value;
    }

    final int getRotationX() {
        return rotationX;
    }

    final void setRotationX(int value) {
        // The accepted range is -90 to 90. A call with 120 leaves the old value, 15 by default.
        if (value >= -90 && value <= 90)
            rotationX = value;
    }

    final int getRotationY() {
        return rotationY;
    }

    final void setRotationY(int value) {
        // The flag is set before the range check, so setRotationY(400) marks rotation Y as set
        // while rotationY stays 20.
        rotationYSet = true;
        if (value >= 0 && value <= 360)
            rotationY = value;
    }

    final boolean isRotationYSet() {
        return rotationYSet;
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private int depthPercent = 100;

    private int heightPercent = 100;

    private int gapDepth = 30;

    private int rotationX = 15;

    private int rotationY = 20;

    private boolean rightAngleAxes;

    private boolean rotationYSet;
}
