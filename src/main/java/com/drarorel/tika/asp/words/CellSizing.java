/*
 * Holds the preferred width, spacing and left/right margins used to size one table cell, and
 * compares such values by content. The cell constructor derives the values from the cell and its
 * row. The other constructors take the values directly and leave the cell null. equals and
 * hashCode use the same three fields, so equal instances hash alike.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Sizing information for a table cell.
 */
final class CellSizing
{
    CellSizing(Cell cell)
    {
        if(cell == null) throw new NullPointerException("cell");

        this.cell = cell;
        cell.getCellAttributes();
        this.margins = new CellMetrics();

        // A cell that continues a vertical merge from the row above gets a zero preferred width,
        // and no margin is set for it.
        boolean merged = (cell.getCellAttributes().getVerticalMerge() == CellMerge.PREVIOUS);

        if(merged)
            this.preferredWidth = PreferredWidth.fromRawPoints(0);
        else
        {
            PreferredWidth pw = cell.getCellAttributes().getPreferredWidth();
            // A raw width of zero or less falls back to AUTO.
            this.preferredWidth = (pw.getRawValue() > 0) ? pw : PreferredWidth.AUTO;

            this.margins.setMargin(computeMarginWidth(cell));
        }

        // Spacing comes from the parent row; setSpacing rejects negatives, so a negative row
        // spacing throws here.
        this.setSpacing(cell.getParentRow().getRowProperties().getCellSpacing());
        

    }

    /**
     * The third argument is not read; the margins are set to zero.
     */
    CellSizing(int spacing, PreferredWidth preferredWidth, int sendOuts)
    {
        this(spacing, preferredWidth);
        this.margins = new CellMetrics();
        this.margins.setMargin(0);
    }

    private CellSizing(int spacing, PreferredWidth preferredWidth)
    {
        this.cell = null;

        if(preferredWidth == null) throw new NullPointerException("width");
        this.preferredWidth = preferredWidth;
        this.setSpacing(spacing);

        // A positive preferred width forces a spacing of at least 1. For example, width 100 with
        // spacing 0 stores spacing 1. A negative spacing has already thrown in setSpacing.
        if(preferredWidth.getRawValue() > 0 && spacing <= 0) this.setSpacing(1);
    }

    CellSizing(int spacing, PreferredWidth preferredWidth, CellMetrics cellMargins)
    {
        this(spacing, preferredWidth);
        // Stores a new CellMetrics built from the given margins rather than the passed instance
        // itself.
        this.margins = new CellMetrics(cellMargins);
    }

    private boolean isSameAs(CellSizing other)
    {
        if(!NodeUtils.areEqual(this.preferredWidth, other.preferredWidth)) return false;
        if(this.spacing != other.spacing) return false;
        if(!this.margins.equals(other.margins)) return false;
        return true;
    }

    @Override
    public final boolean equals(Object value)
    {
        if(NodeUtils.referenceEquals(null, value)) return false;
        if(NodeUtils.referenceEquals(this, value)) return true;
        if(value.getClass() != this.getClass()) return false;

        return this.isSameAs((CellSizing)value);
    }

    @Override
    public final int hashCode()
    {
        int hash1 = preferredWidth != null ? this.preferredWidth.hashCode() : 0;
        // Mixes the three fields with the multiplier 397, the same fields isSameAs compares.
        int hash2 = (hash1 * 397) ^ spacing;

        return (hash2 * 397) ^ margins.hashCode();
    }

    final int getSpacing(){return this.spacing;}

    final void setSpacing(int value)
    {
        if(value < 0) throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        this.spacing = value;
    }

    final PreferredWidth getPreferredWidth(){return this.preferredWidth;}

    final void setPreferredWidth(PreferredWidth value){this.preferredWidth = value;}

    final int getWidthValue()
    {
        return (this.preferredWidth.isPercent())
                // Percent widths have no fixed value here.
        ? 0
        : this.preferredWidth.getPointsValue();
    }

    final int getLeftMargin() { return this.margins.getLeft(); }

    final int getRightMargin() { return this.margins.getRight();}

    /**
     * Gets the cell these properties belong to.
     */
    final Cell getCell(){ return this.cell;}

    private static int computeMarginWidth(Cell cell)
    {
        // Adds a fixed 20 to the width that CellMargins computes for the cell.
        return CellMargins.computeWidth(cell) + 20;
    }

    private PreferredWidth preferredWidth;
    private int spacing;
    private CellMetrics margins;
    private Cell cell;
}
