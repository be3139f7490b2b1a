/*
 * Describes one cell in a merge layout, with row and column spans, horizontal and vertical merge
 * codes and a text value. The value prefers the linked cell's first paragraph and falls back to
 * the stored raw string.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class MergedCell {
    final int getColumnSpan() {
        return columnSpan;
    }

    final void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    final int getRowSpan() {
        return rowSpan;
    }

    final void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    final int getHorizontalMerge() {
        return horizontalMerge;
    }

    final void setHorizontalMerge(int value) {
        horizontalMerge = value;
    }

    final int getVerticalMerge() {
        return verticalMerge;
    }

    final void setVerticalMerge(int value) {
        verticalMerge = value;
    }

    /**
     * The linked cell must be set before this is called, since it is dereferenced first. A
     * paragraph's text, taken through toString(70) and trimmed, wins over any value given to
     * setValue.
     */
    final String getValue() throws Exception {
        if (cell.getFirstParagraph() != null) {
            return MessageFormatter.trim(cell.getFirstParagraph().toString(70));
        }

        return this.rawValue;
    }

    final void setValue(String value) {
        this.rawValue = value;
    }

    final Cell getCell() {
        return cell;
    }

    final void setCell(Cell cell) {
        this.cell = cell;
    }

    private Cell cell;
    /**
     * Both spans start at 1, so an unmerged cell covers a single row and column.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    private int horizontalMerge;
    private int verticalMerge;
    private String rawValue;
}
