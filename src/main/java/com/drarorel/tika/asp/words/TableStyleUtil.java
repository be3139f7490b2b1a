/*
 * Static helpers the HTML table writer calls per table and per cell. The spacing pair only passes
 * on the table's own flag and value. The height pair first decides, from the row's height rule,
 * whether a wrapper div is needed, and then styles that div.
 */
package com.drarorel.tika.asp.words;

/**
 * Table helpers of the HTML table writer: cell spacing, and the wrapper div that keeps a cell of
 * an exactly sized row from growing with its content.
 */
final class TableStyleUtil
{
    private TableStyleUtil()
    {
    }

    /**
     * True when the table has a cell spacing of its own; only then is a nonzero cellspacing
     * written.
     */
    static boolean hasCellSpacing(Table table)
    {
        return table.getAllowCellSpacing();
    }

    /**
     * The cell spacing of the table, in points.
     */
    static double getCellSpacing(Table table)
    {
        return table.getCellSpacing();
    }

    /**
     * Only an exact row height needs a wrapper div: a td grows with its content, so the div
     * carries the fixed height and clips what does not fit. An at-least or auto height is
     * written on the row itself.
     */
    static boolean needsHeightDiv(int heightRule)
    {
        return heightRule == HeightRule.EXACTLY;
    }

    /**
     * Gives the wrapper div the height of the cell's row, in points, and hides the content that
     * overflows it.
     */
    static void applyHeightStyle(StyleBlock style, Cell cell)
    {
        // The height is read from the cell's parent row rather than from the cell, so every cell
        // of one row gets the same div height. It is meant for rows where needsHeightDiv holds.
        style.setLength("height", cell.getParentRow().getRowFormat().getHeight(), 4);
        style.setStringValue("overflow", "hidden");
    }
}
