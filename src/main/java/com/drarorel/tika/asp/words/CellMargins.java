/*
 * Adds the left and right margins from a cell's attributes to give the horizontal space its
 * padding takes.
 */
package com.drarorel.tika.asp.words;

/**
 * Horizontal cell margin helpers.
 */
final class CellMargins
{
    private CellMargins()
    {
    }

    /** The cell's left and right padding together, in twips. */
    static int computeWidth(Cell cell)
    {
        CellProperties props = cell.getCellAttributes();
        return props.getLeftMargin() + props.getRightMargin();
    }
}
