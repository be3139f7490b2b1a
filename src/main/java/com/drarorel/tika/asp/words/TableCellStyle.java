/*
 * Holds the CellProperties that TableStyleReader.readCellStyle built for a table-cell style; it
 * sets them only when at least one property was read, so they may stay null.
 */
package com.drarorel.tika.asp.words;

/**
 * Contains formatting for a cell in a table.
 * Reflects style:table-cell-properties
 */
class TableCellStyle extends BreakStyleTarget {
    final CellProperties getProperties() {
        return this.properties;
    }

    final void setProperties(CellProperties value) {
        this.properties = value;
    }

    /**
     * Cell properties read from the style
     */
    private CellProperties properties;
}
