package tika.words;

import tika.words.internal.MatchGroup;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;

/**
 * Cell position within a table as zero-based column and row indexes. The table reference is shared
 * by copies, while column and row are per instance.
 */
final class CellLocation implements Cloneable
{
    /// <summary>
    /// Parses the specified string referring to a cell position.
    /// </summary>
    static CellLocation parse(Table table, String cellRef, int currentRow)
    {
        // The pattern is anchored at both ends and both groups are optional, so which groups
        // matched decides the branch below.
        RegexMatcher matcher = CELL_REF_PATTERN.match(cellRef);
        if (!matcher.isFound())
            return null;

        MatchGroup columnGroup = matcher.getGroups().get(1);
        MatchGroup rowGroup = matcher.getGroups().get(2);

        if (columnGroup.isMatched() && rowGroup.isMatched())
        {
            // tryParseInt reports failure as Integer.MIN_VALUE, which turns into a null result.
            int row = NumberParser.tryParseInt(rowGroup.getValue());
            if (row == Integer.MIN_VALUE)
                return null;

            // References are one-based and stored zero-based, so "B3" keeps row index 2.
            return new CellLocation(table, NumberFormats.parseNumber(columnGroup.getValue()), row - 1);
        }
        else if (columnGroup.isMatched())
            // "C"
            return new CellLocation(table, NumberFormats.parseNumber(columnGroup.getValue()), currentRow);
        else
        {
            // "6"
            int row = NumberParser.tryParseInt(rowGroup.getValue());
            if (row != Integer.MIN_VALUE)
                return new CellLocation(table, currentRow, NumberParser.parseInt(rowGroup.getValue()) - 1);
            else
                return null;
        }
    }

    /// <summary>
    /// The same row and the same column.
    /// </summary>
    static boolean isSamePosition(CellLocation a, CellLocation b)
    {
        // Only column and row are compared, so locations in different tables can still count as
        // the same position.
        return a.column == b.column && a.row == b.row;
    }

    /// <summary>
    /// Initializes a new instance of the <see cref="CellLocation"/> class.
    /// </summary>
    CellLocation(Cell cell) {
        // Takes the table and both indexes from the cell itself.
        this(cell.getParentRow().getParentTable(), cell.getColumnIndex(), cell.getRowIndex());

    }

    /// <summary>
    /// Initializes a new instance of the <see cref="CellLocation"/> class.
    /// </summary>
    private CellLocation(Table startTable, int column, int row)
    {
        this.table = startTable;
        this.column = column;
        this.row = row;
    }

    /// <summary>
    /// Creates the exact copy of this object.
    /// </summary>
    final CellLocation copy()
    {
        return (CellLocation)this.memberwiseClone();
    }

    /// <summary>
    /// Gets a string containing a description of the current cell position.
    /// </summary>
    @Override public final String toString()
    {
        // When styleName yields null, a placeholder text takes the column's place instead of
        // throwing.
        String columnName = (NumberFormats.styleName(this.column) != null) ? NumberFormats.styleName(this.column) : "!Invalid column name.";

        // The row is printed one-based again: row index 2 prints as 3.
        return MessageFormatter.format("{0}{1}", (Object)columnName, this.row + 1);
    }

    /// <summary>
    /// Updates the column of the cell reference.
    /// </summary>
    final boolean moveColumns(int disp)
    {
        try
        {
            // A negative column marks the location as unusable, so it is never moved.
            if (this.column < 0)
                return false;

            int newColumn = this.column + disp;
            // The target column is checked against the cell count of the current row, since rows
            // can differ in length. On failure the location is unchanged.
            if (this.isValidCell(this.row, newColumn))
            {
                this.column = newColumn;
                return true;
            }

            return false;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

    }

    /// <summary>
    /// Updates the row of the cell reference.
    /// </summary>
    final boolean moveRows(int disp)
    {
        // Only the new row is range-checked, not whether the column exists in it. Call isValid
        // afterwards to know whether a real cell is there.
        if (this.column < 0)
            return false;

        int newRow = this.row + disp;
        if (this.isValidRow(newRow))
        {
            this.row = newRow;
            return true;
        }

        return false;
    }

    /// <summary>
    /// Gets the cell at this location in the table.
    /// </summary>
    final Cell getCell()
    {
        return this.table.cellAt(this.column, this.row);
    }

    /// <summary>
    /// Used to check whether the CellLocation reffers to a real cell.
    /// </summary>
    final boolean isValid()
    {
        return this.isValidCell(this.row, this.column);
    }

    private boolean isValidRow(int row)
    {
        if ((row < 0) || (row >= this.table.getRows().getCount()))
            return false;

        return true;
    }

    /**
     * The column bound comes from the given row's own cell count, so the row is checked first.
     */
    private boolean isValidCell(int row, int column)
    {
        if (!this.isValidRow(row))
            return false;

        if ((column < 0)
            || (column >= this.table.getRows().get(row).getCells().getCount()))
            return false;

        return true;
    }

    /// <summary>
    /// Used to check whether the CellLocation is in the first column of the table.
    /// </summary>
    final boolean isFirstColumn()
    {
        return (this.column == 0);
    }

    /// <summary>
    /// Used to check whether the CellLocation is in the first row of the table.
    /// </summary>
    final boolean isFirstRow()
    {
        return (this.row == 0);
    }

    /// <summary>
    /// Used to check whether the CellLocation is in the last column of the table.
    /// </summary>
    final boolean isLastColumn()
    {
        // If "this.row" is incorrect, then an exception would be thrown by .get.
        // This is what we want as a behavior.
        return this.column == this.table.getRows().get(this.row).getCells().getCount() - 1;
    }

    /// <summary>
    /// Used to check whether the CellLocation is in the last row of the table.
    /// </summary>
    final boolean isLastRow()
    {
        return this.row == this.table.getRows().getCount() - 1;
    }

    /// <summary>
    /// Gets the column component of the current cell position.
    /// </summary>
    final int getColumn()
    {
        return this.column;
    }

    /**
     * No bounds check here. isValid tells whether the result refers to a real cell.
     */
    final void setColumn(int value)
    {
        this.column = value;
    }

    /// <summary>
    /// Gets the row component of the current cell position.
    /// </summary>
    final int getRow()
    {
        return this.row;
    }

    /**
     * Object.clone gives a shallow copy. The class implements Cloneable, so the catch is not
     * reached.
     */
    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private Table table;
    private int column;
    private int row;
    /// <summary>
    /// Used to parse single cell references. "{Column}{Row}"
    /// Column is specified with one or two letters.
    /// Row is specified with one to five digits.
    /// Either part may be missing.
    /// </summary>
    private static RegexPattern CELL_REF_PATTERN = new RegexPattern("^([A-Z]{1,2})?(\\d{1,5})?$", 66);
}
