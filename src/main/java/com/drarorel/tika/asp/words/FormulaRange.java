/*
 * Parses a cell reference of a table formula and lists the cells it covers. resolve checks both
 * ends with isReference and finds the parent table. It then parses each end into a CellReference
 * and returns the FormulaRange through the Ref. iterator builds a new list on each call. It clamps
 * rows to the table and stops each row at its last existing cell. The other FormulaCellRange
 * queries are answered from the two references or with fixed values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A cell reference of a table formula in the table that holds the field: one cell ("B3") or the
 * rectangle between two cells ("A1:C3"). A column or row part may be left out, so "A:A" is a
 * whole column and "2:2" a whole row. Its cells are read in rows, from top to bottom and left to
 * right. Cells that only continue a merged cell are skipped. With excludeBoundary, so is the cell
 * that holds the formula.
 */
final class FormulaRange implements FormulaCellRange
{
    private FormulaRange(Table table, CellReference start, CellReference end, Cell excluded)
    {
        this.table = table;
        this.start = start;
        this.end = end;
        this.excluded = excluded;
    }

    /**
     * Reads the text as a cell reference. Text that is not one returns null and leaves the range
     * unset, so the name can be resolved in another way. A reference returns null and sets the
     * range. A reference outside a table returns an error value.
     */
    static Value resolve(FieldFormulaContext context, String text, boolean excludeBoundary, Ref<FormulaCellRange> range)
    {
        // The Ref is cleared first, so every path other than a successful parse leaves it null.
        range.set(null);
        if (text == null)
            return null;

        // Upper-casing makes "b3" and "B3" the same reference. Spaces around the colon are trimmed
        // on both sides.
        String reference = MessageFormatter.trim(text).toUpperCase();
        int colon = reference.indexOf(':');
        String first = colon < 0 ? reference : MessageFormatter.trim(reference.substring(0, colon));
        String second = colon < 0 ? null : MessageFormatter.trim(reference.substring(colon + 1));
        // Text with two colons, such as "A1:B2:C3", fails here because the second part still
        // contains a colon.
        if (!isReference(first) || (second != null && !isReference(second)))
            return null;

        Table table = context.getParentTable();
        if (table == null)
            return new ErrorValue("!The Formula Not In Table");

        // A left-out part starts at the first row or column and ends at the last one.
        CellReference start = CellReference.parse(table, first, 0);
        // With one reference, start and end are the same object, which isLastRow then reports as a
        // single cell.
        CellReference end = second == null ? start : CellReference.parse(table, second, LAST);
        if (start == null || end == null)
            return null;

        range.set(new FormulaRange(table, start, end, excludeBoundary ? context.getCell() : null));
        return null;
    }

    /** One or two letters and up to five digits, with at least one of them. */
    private static boolean isReference(String text)
    {
        if (text.length() == 0 || text.length() > 7)
            return false;
        int i = 0;
        while (i < text.length() && i < 2 && text.charAt(i) >= 'A' && text.charAt(i) <= 'Z')
            i++;
        int letters = i;
        while (i < text.length() && Character.isDigit(text.charAt(i)))
            i++;
        // For example, "AB12345" passes with two letters and five digits. "ABC1" fails because
        // only two letters are taken and 'C' is not a digit. "123456" fails with six digits.
        return i == text.length() && (letters > 0 || i > letters) && i - letters <= 5;
    }

    @Override
    public final Iterator<Cell> iterator()
    {
        ArrayList<Cell> cells = new ArrayList<Cell>();
        int rowCount = table.getRows().getCount();
        // Rows are put in order, so "C3:A1" reads the same cells as "A1:C3". They are also clamped
        // to the table: with 4 rows, a LAST row becomes row 3.
        int firstRow = Math.max(0, Math.min(start.getRow(), end.getRow()));
        int lastRow = Math.min(rowCount - 1, Math.max(start.getRow(), end.getRow()));
        int firstColumn = Math.max(0, Math.min(start.getColumn(), end.getColumn()));
        // The last column is left unclamped because each row stops at its first missing cell, so a
        // LAST column reads every row to its end.
        int lastColumn = Math.max(start.getColumn(), end.getColumn());
        for (int row = firstRow; row <= lastRow; row++)
        {
            for (int column = firstColumn; column <= lastColumn; column++)
            {
                Cell cell = table.getCellAt(column, row);
                // getCellAt gives null past the end of a row: the rest of the row is not there.
                if (cell == null)
                    break;
                if (cell == excluded || isMergedContinuation(cell))
                    continue;
                cells.add(cell);
            }
        }
        return cells.iterator();
    }

    private static boolean isMergedContinuation(Cell cell)
    {
        // Only cells whose vertical or horizontal merge is PREVIOUS are skipped; a cell with any
        // other merge value, such as the one that starts a merge, is kept.
        return cell.getCellAttributes().getVerticalMerge() == CellMerge.PREVIOUS
                || cell.getCellAttributes().getHorizontalMerge() == CellMerge.PREVIOUS;
    }

    /** Blank cells of the rectangle are passed over, not filled in. */
    @Override
    public final boolean isFirstRow()
    {
        return true;
    }

    /** A single cell: its value is read alone rather than collected into a list. */
    @Override
    public final boolean isLastRow()
    {
        return CellReference.samePosition(start, end);
    }

    @Override
    public final CellReference getTopBorder()
    {
        return start;
    }

    @Override
    public final CellReference getBottomBorder()
    {
        return end;
    }

    /** The value a blank cell stands for: 0. */
    @Override
    public final Value getShading()
    {
        return new NumberValue(0.0);
    }

    @Override
    public final boolean isMerged()
    {
        return false;
    }

    /** The fallback end of a left-out row or column part: past any table, clamped when read. */
    private static final int LAST = 99999;

    private final Table table;
    private final CellReference start;
    private final CellReference end;
    private final Cell excluded;
}
