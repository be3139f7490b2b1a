/*
 * Locates one cell of a Table by zero-based column and row indices, either taken from a Cell or
 * parsed from A1-style text, and toString turns it back into that text. The move methods change an
 * index only when the target lies inside the table. Column limits come from the cell count of the
 * reference's own row, so rows of different lengths give different limits. Copies are shallow
 * clones that share the same Table.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.MatchGroup;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class CellReference implements Cloneable
{
    /**
     * Anchored pattern for the whole string: an optional group of one or two uppercase letters,
     * then an optional run of one to five digits; either group can be absent.
     */
    private static RegexPattern CELL_PATTERN;
    private Table table;
    private int column;
    private int row;
    
    CellReference(final Cell cell) {
        // Takes the table from the cell's parent row and the cell's own indices, so the reference
        // starts at that cell.
        this(cell.getParentRow().getParentTable(), cell.getCellIndexInRow(), cell.getRowIndex());
    }
    
    private CellReference(final Table table, final int n, final int n2) {
        this.table = table;
        this.column = n;
        this.row = n2;
    }
    
    // Parses an A1-style reference; a missing column or row part falls back to n.
    static CellReference parse(final Table table, final String s, final int n) {
        final RegexMatcher match;
        // A string that cannot fit the pattern, such as "ABC1" or "A123456", yields null.
        if (!(match = CellReference.CELL_PATTERN.match(s)).isFound()) {
            return null;
        }
        final MatchGroup columnGroup = match.getGroups().getGroup(1);
        final MatchGroup rowGroup = match.getGroups().getGroup(2);
        if (!columnGroup.isMatched() || !rowGroup.isMatched()) {
            // With only letters, as in "C", the row is n; with only digits, as in "7", the column
            // is n and the row index becomes 6.
            if (columnGroup.isMatched()) {
                return new CellReference(table, NumberFormatter.parseStyle(columnGroup.getValue()), n);
            }
            final int parsedRow;
            if ((parsedRow = IntParser.tryParseInt(rowGroup.getValue())) != Integer.MIN_VALUE) {
                return new CellReference(table, n, IntParser.parseInt(rowGroup.getValue()) - 1);
            }
            return null;
        }
        else {
            final int parsedRow;
            // Text rows are one-based, so "B3" gives row index 2 and the column from
            // NumberFormatter.parseStyle("B"); toString adds the one back.
            if ((parsedRow = IntParser.tryParseInt(rowGroup.getValue())) != Integer.MIN_VALUE) {
                return new CellReference(table, NumberFormatter.parseStyle(columnGroup.getValue()), parsedRow - 1);
            }
            return null;
        }
    }
    
    /**
     * Compares indices only, so references into different tables with equal indices count as the
     * same position.
     */
    static boolean samePosition(final CellReference cellReference, final CellReference cellReference2) {
        return cellReference.column == cellReference2.column && cellReference.row == cellReference2.row;
    }
    
    /**
     * Object.clone copies the fields shallowly, so the copy moves independently but shares the
     * Table.
     */
    final CellReference copy() {
        return (CellReference)this.memberwiseClone();
    }
    
    @Override
    public final String toString() {
        // When NumberFormatter.styleName has no name for the column, the fixed marker text is
        // printed in its place; the row is printed one-based, so row index 2 prints as 3.
        return MessageFormatter.format("{0}{1}", new Object[] { (NumberFormatter.styleName(this.column) != null) ? NumberFormatter.styleName(this.column) : "!Invalid column name.", this.row + 1 });
    }
    
    final boolean moveColumn(final int n) {
        try {
            // A negative column makes every move report false and leaves the indices as they are.
            if (this.column < 0) {
                return false;
            }
            // The target is checked against the current row's cell count; if it falls outside, the
            // column is kept and false is returned. For example, column 3 moved by 2 in a row of 4
            // cells stays 3.
            final int n2 = this.column + n;
            final boolean cellInRange;
            if (cellInRange = this.isCellInRange(this.row, n2)) {
                this.column = n2;
            }
            return cellInRange;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    final boolean moveRow(final int n) {
        if (this.column < 0) {
            return false;
        }
        // Only the row count is checked here, so after a move the column can lie beyond the new
        // row's cells; isValid reports that case.
        final int n2 = this.row + n;
        final boolean rowInRange;
        if (rowInRange = this.isRowInRange(n2)) {
            this.row = n2;
        }
        return rowInRange;
    }
    
    final Cell getCell() {
        // Passes the indices to Table.getCellAt with the column first, then the row.
        return this.table.getCellAt(this.column, this.row);
    }
    
    final boolean isValid() {
        return this.isCellInRange(this.row, this.column);
    }
    
    private boolean isRowInRange(final int n) {
        return n >= 0 && n < this.table.getRows().getCount();
    }
    
    private boolean isCellInRange(final int n, final int n2) {
        // The row must be tested first, because the cell count is read from that row.
        return this.isRowInRange(n) && n2 >= 0 && n2 < this.table.getRows().get(n).getCells().getCount();
    }
    
    final boolean isFirstColumn() {
        return this.column == 0;
    }
    
    final boolean isFirstRow() {
        return this.row == 0;
    }
    
    final boolean isLastColumn() {
        // Reads the cell count of the current row, so the row index must already be in range.
        return this.column == this.table.getRows().get(this.row).getCells().getCount() - 1;
    }
    
    final boolean isLastRow() {
        return this.row == this.table.getRows().getCount() - 1;
    }
    
    final int getColumn() {
        return this.column;
    }
    
    final void setColumn(final int column) {
        this.column = column;
    }
    
    final int getRow() {
        return this.row;
    }
    
    /**
     * Cloneable is implemented, so Object.clone does not throw here; the catch only satisfies the
     * checked exception.
     */
    private Object memberwiseClone() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
    
    static {
        CellReference.CELL_PATTERN = new RegexPattern("^([A-Z]{1,2})?(\\d{1,5})?$", 66);
    }
}
