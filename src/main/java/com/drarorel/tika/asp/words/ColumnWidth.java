/*
 * Keeps a column's preferred width (AUTO by default), its sizing and a scale factor, plus a
 * resolved width and sizing that stay null until resolve fills them.
 */
package com.drarorel.tika.asp.words;

/**
 * Holds the preferred and resolved width/sizing information for a column, used during column width resolution.
 */
final class ColumnWidth {

    /**
     * Raises width and height to at least 0.75. Larger values are kept.
     */
    final void clampMinimums() {
        this.sizing.setWidth(Math.max(this.sizing.getWidth(), 0.75));
        this.sizing.setHeight(Math
                .max(this.sizing.getHeight(), 0.75));
    }

    /**
     * Copies the current preferred width and a sizing.copy() into the resolved fields.
     */
    final void resolve() {
        this.resolvedWidth = this.getPreferredWidth();
        this.resolvedSizing = this.sizing.copy();
    }

    final PreferredWidth getPreferredWidth() {
        return this.preferredWidth;
    }

    final void setPreferredWidth(PreferredWidth value) {
        this.preferredWidth = value;
    }

    final SizeAccumulator getSizing() {
        return this.sizing;
    }

    final PreferredWidth getResolvedWidth() {
        return this.resolvedWidth;
    }

    final void setResolvedWidth(PreferredWidth value) {
        this.resolvedWidth = value;
    }

    final SizeAccumulator getResolvedSizing() {
        return this.resolvedSizing;
    }

    final double getScale() {
        return this.scale;
    }

    final void setScale(double value) {
        this.scale = value;
    }

    private PreferredWidth preferredWidth = PreferredWidth.AUTO;

    private SizeAccumulator sizing = new SizeAccumulator();

    private PreferredWidth resolvedWidth;

    private SizeAccumulator resolvedSizing;

    private double scale;
}
