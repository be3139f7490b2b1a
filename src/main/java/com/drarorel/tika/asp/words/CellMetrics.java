/*
 * Value type for a cell's horizontal margin, split into left and right halves by setMargin. The
 * copy constructor, equals and hashCode all work on both halves. positionOf is a separate static
 * helper that adds up the widths of the cells before a given cell in its row.
 */
package com.drarorel.tika.asp.words;

/**
 * The horizontal margin a cell's content keeps (twips), split into its left and right parts.
 * setMargin takes the whole margin and gives each side half of it (the odd twip goes right).
 */
final class CellMetrics
{
    CellMetrics()
    {
    }

    CellMetrics(CellMetrics other)
    {
        this.left = other.left;
        this.right = other.right;
    }

    /** Sets the whole margin; each side gets half. */
    final void setMargin(int value)
    {
        this.left = value / 2;
        // Right takes the remainder, so the halves always add up to the value; e.g. 15 gives left
        // 7 and right 8.
        this.right = value - this.left;
    }

    final int getLeft()
    {
        return left;
    }

    final int getRight()
    {
        return right;
    }

    /**
     * The horizontal position of the cell in its row: the widths of the cells before it, in
     * twips (0 for the first cell or a cell outside a row).
     */
    static int positionOf(Cell cell)
    {
        if (cell == null || cell.getParentRow() == null)
            return 0;

        int position = 0;
        // The loop stops at the cell itself, so its own width is left out; e.g. earlier cells 1000
        // and 1500 wide give 2500.
        for (Cell current = cell.getParentRow().getFirstCell(); current != null && current != cell;
                current = current.getNextCell())
        {
            position += current.getCellAttributes().getWidth();
        }
        return position;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof CellMetrics))
            return false;
        CellMetrics other = (CellMetrics) obj;
        return left == other.left && right == other.right;
    }

    @Override
    public int hashCode()
    {
        // Multiplication binds before XOR, so this is (left * 397) ^ right.
        return left * 397 ^ right;
    }

    private int left;
    private int right;
}
