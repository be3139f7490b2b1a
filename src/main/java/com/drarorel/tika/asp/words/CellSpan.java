/*
 * Describes one column run of a table row for width layout. The cell constructor takes the grid
 * span, the preferred width and the left plus right padding from the cell's attributes. The
 * three-value constructor builds spans with no cell, such as the space before or after the cells.
 * Spacing and preferred width can be changed later; the least width cannot.
 */
package com.drarorel.tika.asp.words;

/**
 * A run of grid columns that one cell, a horizontally merged group of cells, or the space before
 * or after a row's cells takes, with the preferred width of that run and the least width it can
 * get (twips).
 */
final class CellSpan
{
    private Cell cell;
    private int spacing;
    private PreferredWidth preferredWidth;
    /**
     * Holds the least width passed to the constructor, not a margin.
     */
    private int leftMargin;

    /**
     * @param spacing number of grid columns spanned
     * @param minimumWidth least width of the span, in twips
     */
    CellSpan(int spacing, PreferredWidth preferredWidth, int minimumWidth)
    {
        this.spacing = spacing;
        this.preferredWidth = preferredWidth;
        this.leftMargin = minimumWidth;
    }

    /**
     * The span of a cell: its grid span and preferred width. The cell cannot get narrower than its
     * left and right padding together.
     */
    CellSpan(Cell cell)
    {
        // For example, padding of 108 twips on each side gives a least width of 216 twips.
        this(cell.getCellAttributes().getGridSpan(), cell.getCellAttributes().getPreferredWidth(),
            cell.getCellAttributes().getLeftMargin() + cell.getCellAttributes().getRightMargin());
        // Set after the delegated call, so only this constructor records a cell.
        this.cell = cell;
    }

    /**
     * The cell the span was made for; null for the space before or after the cells.
     */
    final Cell getCell()
    {
        return this.cell;
    }

    /**
     * Number of grid columns spanned.
     */
    final int getSpacing()
    {
        return this.spacing;
    }

    final void setSpacing(int value)
    {
        this.spacing = value;
    }

    final PreferredWidth getPreferredWidth()
    {
        return this.preferredWidth;
    }

    final void setPreferredWidth(PreferredWidth value)
    {
        this.preferredWidth = value;
    }

    /**
     * Least width of the span, in twips.
     */
    final int getLeftMargin()
    {
        return this.leftMargin;
    }
}
