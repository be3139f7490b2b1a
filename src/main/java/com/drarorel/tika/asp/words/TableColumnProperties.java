/*
 * Holds the widths that TableStyleReader.readColumnStyle reads from a table-column style: an
 * absolute width, a relative width and a three-state optimal-width flag. Both widths start at
 * Integer.MIN_VALUE until the matching attribute is read.
 */
package com.drarorel.tika.asp.words;

/**
 * Contains formatting for a column table-column.
 */
class TableColumnProperties extends FamilyStyle {
    /**
     * Returns the width of the table column.
     */
    final int getWidth() {
        return this.width;
    }

    /**
     * Sets the width of the table column.
     */
    final void setWidth(int value) {
        this.width = value;
    }

    /**
     * Returns the relative width of the table column.
     */
    final int getRelWidth() {
        return this.relWidth;
    }

    /**
     * Sets the relative width of the table column.
     */
    final void setRelWidth(int value) {
        this.relWidth = value;
    }

    final int getUseOptimalWidth() {
        return this.useOptimalWidth;
    }

    final void setUseOptimalWidth(int value) {
        this.useOptimalWidth = value;
    }

    /**
     * Width is set to min value by default.
     */
    private int width = Integer.MIN_VALUE;
    /**
     * Like width, keeps Integer.MIN_VALUE until rel-column-width is read.
     */
    private int relWidth = Integer.MIN_VALUE;
    private int useOptimalWidth; // not specified = 0, true -> 2, false -> 1
}
