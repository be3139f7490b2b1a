/*
 * Holds one border parser per side of a cell and decides whether the four sides form a single
 * uniform border.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

final class CellBorderSet {
    final BorderParser getTop() {
        return top;
    }

    final void setTop(BorderParser top) {
        this.top = top;
    }

    final BorderParser getBottom() {
        return bottom;
    }

    final void setBottom(BorderParser bottom) {
        this.bottom = bottom;
    }

    final BorderParser getLeft() {
        return left;
    }

    final void setLeft(BorderParser left) {
        this.left = left;
    }

    final BorderParser getRight() {
        return right;
    }

    final void setRight(BorderParser right) {
        this.right = right;
    }

    /**
     * The checks on top are enough because each side must then match top. For example, four sides
     * with the same width, style and a visible color give true, while a line style of 0 on top
     * gives false. allPresent runs first so the later comparisons never touch a null side.
     */
    final boolean isUniform() {
        return allPresent() && top.getLineStyle() != 0
                && !Color2.areEqual(top.getShading(), Color2.EMPTY)
                && !Color2.areEqual(top.getShading(), Color2.TRANSPARENT) && sameWidth() && sameLineStyle()
                && sameColor();
    }

    private boolean allPresent() {
        return top != null && bottom != null && right != null && left != null;
    }

    private boolean sameWidth() {
        return top.getWidth() == bottom.getWidth() && top.getWidth() == right.getWidth()
                && top.getWidth() == left.getWidth();
    }

    private boolean sameLineStyle() {
        return top.getLineStyle() == bottom.getLineStyle() && top.getLineStyle() == right.getLineStyle()
                && top.getLineStyle() == left.getLineStyle();
    }

    private boolean sameColor() {
        return Color2.areEqual(top.getShading(), bottom.getShading())
                && Color2.areEqual(top.getShading(), right.getShading())
                && Color2.areEqual(top.getShading(), left.getShading());
    }

    /**
     * A side may stay null, and then isUniform is false.
     */
    private BorderParser top;
    private BorderParser bottom;
    private BorderParser left;
    private BorderParser right;
}
