/*
 * Mutable holder for a cell's width, top and bottom values, preferred width, fit, wrap and hidden
 * flags, left and right indents, and top and bottom border placement formats. It has no logic
 * beyond plain getters and setters, so nothing keeps these values consistent with each other.
 */
package com.drarorel.tika.asp.words;

final class CellFormat3 {
    private int width;
    private int bottom;
    private int top;
    private PreferredWidth preferredWidth;
    private boolean fitToWidth;
    private boolean wrapped;
    private boolean hidden;
    private double leftIndent;
    private double rightIndent;
    /**
     * Both borders are stored by reference, exactly as given to their setters.
     */
    private ShapePlacementFormat borderTop;
    private ShapePlacementFormat borderBottom;

    /**
     * Defaults are fit-to-width and wrapping on, not hidden, and both indents 0.0. Width, top and
     * bottom start at 0, while the preferred width and both borders stay null until set, so
     * readers must allow for null.
     */
    CellFormat3() {
        this.fitToWidth = true;
        this.wrapped = true;
        this.hidden = false;
        this.leftIndent = 0.0D;
        this.rightIndent = 0.0D;
    }

    final int getWidth() {
        return width;
    }

    final void setWidth(int width) {
        this.width = width;
    }

    final int getBottom() {
        return bottom;
    }

    final void setBottom(int bottom) {
        this.bottom = bottom;
    }

    final int getTop() {
        return top;
    }

    final void setTop(int top) {
        this.top = top;
    }

    final PreferredWidth getPreferredWidth() {
        return preferredWidth;
    }

    final void setPreferredWidth(PreferredWidth preferredWidth) {
        this.preferredWidth = preferredWidth;
    }

    final boolean isFitToWidth() {
        return fitToWidth;
    }

    /**
     * The parameter name differs from the property, but it writes the same fitToWidth flag that
     * isFitToWidth returns.
     */
    final void setFitToWidth(boolean canShrink) {
        this.fitToWidth = canShrink;
    }

    final boolean isWrapped() {
        return wrapped;
    }

    final void setWrapped(boolean value) {
        this.wrapped = value;
    }

    final boolean isHidden() {
        return this.hidden;
    }

    final void setHidden(boolean value) {
        this.hidden = value;
    }

    final double getLeftIndent() {
        return this.leftIndent;
    }

    final void setLeftIndent(double indent) {
        this.leftIndent = indent;
    }

    final double getRightIndent() {
        return this.rightIndent;
    }

    final void setRightIndent(double indent) {
        this.rightIndent = indent;
    }

    final ShapePlacementFormat getBorderTop() {
        return this.borderTop;
    }

    final void setBorderTop(ShapePlacementFormat border) {
        this.borderTop = border;
    }

    final ShapePlacementFormat getBorderBottom() {
        return this.borderBottom;
    }

    final void setBorderBottom(ShapePlacementFormat border) {
        this.borderBottom = border;
    }
}
