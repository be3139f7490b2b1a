/*
 * Wraps a BorderCollection and forwards its four side borders and visibility to it, while keeping
 * a bounds rectangle and a modified flag of its own that callers read and set.
 */
package com.drarorel.tika.asp.words;

final class CellBorders
{
    CellBorders(final BorderCollection borders) {
        // Bounds start as RectF.EMPTY until setBounds is called.
        this.bounds = com.drarorel.tika.asp.words.internal.RectF.EMPTY;
        this.borders = borders;
    }

    /**
     * Each side getter reads the collection on every call, so later changes to it show through.
     */
    final Border getLeftBorder() throws Exception {
        return this.borders.getLeft();
    }

    final Border getRightBorder() throws Exception {
        return this.borders.getRight();
    }

    final Border getTopBorder() throws Exception {
        return this.borders.getTop();
    }

    final Border getBottomBorder() throws Exception {
        return this.borders.getBottom();
    }

    final com.drarorel.tika.asp.words.internal.RectF getBounds() {
        return this.bounds;
    }

    final void setBounds(final com.drarorel.tika.asp.words.internal.RectF bounds) {
        this.bounds = bounds;
    }

    final boolean isModified() {
        return this.modified;
    }

    /**
     * setBounds does not touch this flag; callers must set it themselves.
     */
    final void setModified(final boolean modified) {
        this.modified = modified;
    }

    /**
     * Visibility comes from the whole collection, not from any single side.
     */
    final boolean isVisible() {
        return this.borders.isVisible();
    }

    private BorderCollection borders;
    private com.drarorel.tika.asp.words.internal.RectF bounds;
    private boolean modified;
}
