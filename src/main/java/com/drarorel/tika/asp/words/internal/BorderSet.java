/*
 * Groups a left and a right BorderSpec with an integer spacing and a float scale, all changeable
 * through setters. copy() builds a new set that holds copies of both specs, so changing a copy's
 * specs leaves the source's specs untouched.
 */
package com.drarorel.tika.asp.words.internal;

public final class BorderSet {
    /**
     * Starts with two new default specs, spacing 1 and scale 0.75.
     */
    public BorderSet() {
        this(new BorderSpec(), new BorderSpec(), 1, 0.75F);
    }

    public BorderSet(BorderSpec leftBorder, BorderSpec rightBorder, int spacing, float scale) {
        this.leftBorder = leftBorder;
        this.rightBorder = rightBorder;
        this.spacing = spacing;
        this.scale = scale;
    }

    /**
     * Both specs are dereferenced here, so a set whose left or right border was set to null throws
     * NullPointerException on copy.
     */
    public final BorderSet copy() {
        BorderSet sh = this;
        BorderSpec sg = this.leftBorder.copy();
        BorderSet sh1 = this;
        BorderSpec sg1 = this.rightBorder.copy();
        BorderSet sh2 = this;
        int spacing = this.spacing;
        BorderSet sh3 = this;
        BorderSet sh4;
        return sh4 = new BorderSet(sg, sg1, spacing, this.scale);
    }

    public final BorderSpec getLeftBorder() {
        return leftBorder;
    }

    public final void setLeftBorder(BorderSpec leftBorder) {
        this.leftBorder = leftBorder;
    }

    private BorderSpec leftBorder;

    public final BorderSpec getRightBorder() {
        return rightBorder;
    }

    public final void setRightBorder(BorderSpec rightBorder) {
        this.rightBorder = rightBorder;
    }

    private BorderSpec rightBorder;

    public final int getSpacing() {
        return spacing;
    }

    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    private int spacing;

    public final float getScale() {
        return scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    private float scale;
}
