/*
 * Reads one ODF cell element into a MergedCell in two steps. First it reads the element's
 * attributes, then it either skips a covered cell's content or reads the content into a new Cell.
 * The result, and any repetitions, are then appended to the row. isCoveredFromLeft looks back
 * along the row built so far, so cells must be added in document order. copyOf clones each
 * repetition.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads an ODF table:table-cell or table:covered-table-cell element into the cells of a row
 * (ShapeContainer); TableConverter later turns them into document cells.
 * <p>
 * A cell gets a document Cell with the properties of its cell style (or the row's default cell
 * style) and its content (paragraphs, lists, nested tables) read as a body. A cell spanning
 * several columns or rows starts a horizontal or vertical merge (1). A covered cell has no Cell of
 * its own: it continues the merge (2) of the cell that spans over it, horizontally when a cell
 * before it in the row spans over its column, vertically otherwise. A repeated cell is added once
 * for each repetition.
 */
final class TableCellReader
{
    private TableCellReader()
    {
    }

    static void readCell(OdfReaderContext context, TableContext tableContext, ShapeContainer row, boolean covered)
            throws Exception
    {
        ReaderCursor reader = context.getXmlReader();
        String tag = reader.getLocalName();

        String styleName = null;
        int columnSpan = 1;
        int rowSpan = 1;
        int repeat = 1;
        String value = null;
        while (reader.moveToNextAttribute())
        {
            // An attribute name not in CELL_ATTRIBUTES falls through to the default branch.
            switch (CELL_ATTRIBUTES.indexOf(reader.getLocalName()))
            {
                case 0: // style-name
                    styleName = FieldUtils.decodeEscapedChars(reader.getValue());
                    break;
                case 1: // number-columns-spanned
                    // A zero or negative span is read as 1, so "0" gives an ordinary one-column
                    // cell.
                    columnSpan = Math.max(1, reader.getIntValue());
                    break;
                case 2: // number-rows-spanned
                    rowSpan = Math.max(1, reader.getIntValue());
                    break;
                case 3: // number-columns-repeated
                    repeat = Math.max(1, reader.getIntValue());
                    break;
                case 4: // string-value
                // Both attributes write the same variable, so when both are present the one read
                // last wins.
                case 5: // value
                    value = reader.getValue();
                    break;
                default:
                    // Other cell attributes (value types, formulas, protection) are not imported.
                    break;
            }
        }

        MergedCell merged = new MergedCell();
        merged.setColumnSpan(columnSpan);
        merged.setRowSpan(rowSpan);
        if (value != null)
            merged.setValue(value);

        if (covered)
        {
            // This runs before the covered cell is added, because isCoveredFromLeft takes
            // row.getCount() as the position this cell will take.
            if (isCoveredFromLeft(row))
                merged.setHorizontalMerge(2);
            else
                merged.setVerticalMerge(2);
            // A covered cell's content is skipped whole and never imported.
            reader.skipElement();
        }
        else
        {
            if (columnSpan > 1)
                merged.setHorizontalMerge(1);
            if (rowSpan > 1)
                merged.setVerticalMerge(1);

            Cell cell = new Cell(context.getDocument());
            // Without its own style name, the cell uses the row's label as the style name.
            applyStyle(context, styleName != null ? styleName : row.getLabel(), cell);
            IndexBodyHandler.parseBody(context, tag, cell);
            cell.ensureMinimum();
            merged.setCell(cell);
        }

        row.add(merged);
        // The loop starts at 1 because the first instance was added just above. With repeat 3, the
        // row gets the original plus two copies.
        for (int i = 1; i < repeat; i++)
        {
            MergedCell copy = copyOf(merged);
            // copyOf does not carry the value, so it is set on each copy here.
            if (value != null)
                copy.setValue(value);
            row.add(copy);
        }
    }

    /**
     * Whether a cell before the next position of the row spans over it: the nearest cell with a
     * document Cell reaches, with its column span, past the cells after it.
     */
    private static boolean isCoveredFromLeft(ShapeContainer row)
    {
        // position is the index the covered cell will take. With row [A spanning 3, covered
        // horizontal continuation] and position 2: at i = 1 the continuation is passed over, and
        // at i = 0 A gives 0 + 3 > 2, which is true.
        int position = row.getCount();
        for (int i = position - 1; i >= 0; i--)
        {
            MergedCell previous = row.get(i);
            if (previous.getCell() != null)
                return i + previous.getColumnSpan() > position;
            // Any cell without a Cell that is not a horizontal continuation stops the search. An
            // empty row also ends in false, which makes the covered cell vertical.
            if (previous.getHorizontalMerge() != 2)
                return false;
        }
        return false;
    }

    /**
     * The cell properties of the named table-cell style go to the cell; a missing style leaves the
     * cell as it is.
     */
    private static void applyStyle(OdfReaderContext context, String styleName, Cell cell)
    {
        if (styleName == null)
            return;

        OdfNamedStyle style = context.getStyleTable().find(styleName, "table-cell", context.isUseAltStyles(), true);
        // A style that is not a TableCellStyle, or that has no properties, leaves the cell
        // unchanged as well.
        if (style instanceof TableCellStyle && ((TableCellStyle) style).getProperties() != null)
            ((TableCellStyle) style).getProperties().copyAllTo(cell.getCellAttributes());
    }

    /**
     * A repetition of a cell: the same spans, merges and value, with its own copy of the Cell.
     */
    private static MergedCell copyOf(MergedCell source)
    {
        MergedCell copy = new MergedCell();
        copy.setColumnSpan(source.getColumnSpan());
        copy.setRowSpan(source.getRowSpan());
        copy.setHorizontalMerge(source.getHorizontalMerge());
        copy.setVerticalMerge(source.getVerticalMerge());
        // The Cell is deep-cloned so repetitions do not share nodes. Covered cells have no Cell
        // and copy none.
        if (source.getCell() != null)
            copy.setCell((Cell) source.getCell().deepClone(true));
        return copy;
    }

    private static final KeywordTable CELL_ATTRIBUTES = new KeywordTable(
            "style-name", // 0
            "number-columns-spanned", // 1
            "number-rows-spanned", // 2
            "number-columns-repeated", // 3
            "string-value", // 4
            "value"); // 5
}
