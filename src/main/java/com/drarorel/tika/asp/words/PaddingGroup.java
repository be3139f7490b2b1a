/*
 * Groups four side descriptors built from one property set and applies them together to a
 * BorderCollection. setBorders copies styles and readBorders copies widths, each side always to
 * the same-named side of the collection. The two visibility checks combine the sides with OR.
 */
package com.drarorel.tika.asp.words;

/**
 * Holds one BorderDescriptor per side, each tied to its own padding property.
 */
final class PaddingGroup {
    /**
     * Each descriptor is built from the shared property set, a side number (3, 2, 0 and 1 for top,
     * right, bottom and left, as passed) and the name of its padding property.
     */
    PaddingGroup(PropertySet styles) {
        top = new BorderDescriptor(styles, 3, "padding-top");
        right = new BorderDescriptor(styles, 2, "padding-right");
        bottom = new BorderDescriptor(styles, 0, "padding-bottom");
        left = new BorderDescriptor(styles, 1, "padding-left");
    }

    BorderDescriptor top;
    BorderDescriptor right;
    BorderDescriptor bottom;
    BorderDescriptor left;

    /**
     * Copies the style of every visible side onto the matching border of value.
     */
    final void setBorders(BorderCollection value) throws Exception {
        top.copyBorderStyle(value.getTop());
        right.copyBorderStyle(value.getRight());
        bottom.copyBorderStyle(value.getBottom());
        left.copyBorderStyle(value.getLeft());
    }

    /**
     * Sets the distance of every side that has padding on the matching border of value.
     */
    final void readBorders(BorderCollection value) throws Exception {
        // Each side decides for itself whether to write a distance, so a side with no padding
        // leaves its border in value unchanged.
        top.applyWidth(value.getTop());
        right.applyWidth(value.getRight());
        bottom.applyWidth(value.getBottom());
        left.applyWidth(value.getLeft());
    }

    /**
     * True when at least one side has a visible border.
     */
    final boolean isVisible() {
        return top.isVisible() || right.isVisible() || bottom.isVisible() || left.isVisible();
    }

    /**
     * Also true when no border is visible but some side has padding. False only when every side
     * has neither.
     */
    final boolean hasAnyVisibility() {
        return isVisible() || top.hasWidth() || right.hasWidth() || bottom.hasWidth() || left.hasWidth();
    }
}
