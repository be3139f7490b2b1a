/*
 * Models a table node whose children are rows, and whose table-wide settings are kept on the rows
 * rather than on the table. Setters write a value to every row through applyRowAttribute, which
 * throws when there are no rows. Getters read it back from the first row through getAttribute,
 * which falls back to collection defaults when the table is empty. A separate, lazily created
 * tableFormat collection holds grid data, which computeColumnLayout, updateColumnGrid and the
 * merge conversions read or rewrite together with per-cell width attributes. Merged cells move
 * between two forms: mergeHorizontalCells collapses explicitly merged runs into grid spans, and
 * convertToHorizontallyMergedCells expands spans back into a start cell followed by empty clones.
 * normalizeBorderEdges walks the rows in pairs, matching cells of the current and previous row by
 * the grid column where each starts.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

public class Table extends CompositeNode<Row> {
    public Table(DocumentBase doc) {
        super(doc);
    }

    /**
     * Expands each cell's horizontal span into an explicit merged run: the cell is flagged with
     * attribute 3040 set to 1 and followed by span minus one empty clones flagged 2. Spans are
     * gathered for a whole row before any clone is inserted, so the lookup only ever sees the
     * row's original cells. The tableFormat entries 5106 and 5107 are dropped first.
     */
    public void convertToHorizontallyMergedCells() throws Exception {
        getTableFormat().remove(5106);
        getTableFormat().remove(5107);

        TableGridLayout gridLayout = new TableGridLayout(this, 2);
        // The row cursor is reset once here and advanced by nextRow at the end of each pass, so it
        // must stay in step with the getRows loop.
        gridLayout.resetRowCursor();
        for (Row row : getRows()) {
            ArrayList<Cell> cellStarts = new ArrayList<>();
            ArrayList<Integer> cellWidths = new ArrayList<>();

            for (Cell cell : row.getCells()) {
                // Each cell rescans its row's grid from the first column until the grid position
                // holds this same cell. If no position matches within getColumnCount steps,
                // mergeSpan stays 1 and the cell is left alone.
                gridLayout.resetCellCursor();
                int mergeSpan = 1;
                for (int x = 0; x < gridLayout.getColumnCount(); x++) {
                    if (NodeUtils.areEqual(cell, gridLayout.getCurrentCell().getCell())) {
                        mergeSpan = gridLayout.getCurrentCell().getHorizontalSpan();
                        break;
                    }

                    gridLayout.nextCell();
                }

                NodeUtils.addToList(cellStarts, (Object) cell);
                NodeUtils.addToList(cellWidths, (Object) Integer.valueOf(mergeSpan));
            }

            for (int x = 0; x < cellStarts.size(); x++) {
                Cell cell = cellStarts.get(x);
                int mergeSpan = cellWidths.get(x);

                // Attributes 3900 and 3999 are removed from every collected cell, including ones
                // whose span is 1 and which are then skipped.
                cell.getCellAttributes().remove(3900);
                cell.getCellAttributes().remove(3999);

                // A following cell already flagged 2 means clones from an earlier expansion sit
                // behind this cell, so the run is not duplicated when the method runs again.
                boolean processedBefore = cell.getNextCell() != null
                        && ((Integer) cell.getNextCell().getCellAttributes().getValueOrDefault(3040)).intValue() == 2;

                if (mergeSpan == 1 || processedBefore) continue;
                cell.getCellAttributes().setLocal(3040, 1);

                // Every clone is inserted directly after the start cell, so later clones land
                // before earlier ones, but all are identical. Example: mergeSpan 3 runs the loop
                // twice and the row reads start, clone, clone. Each clone has width 3010 zero, a
                // zero-point preferred width and one new empty Paragraph.
                for (int i = 0; i < mergeSpan - 1; i++) {
                    Cell mergeCell = (Cell) cell.deepClone(false);
                    mergeCell.getCellAttributes().setLocal(3010, 0);
                    mergeCell.getCellAttributes().setLocal(3020, PreferredWidth.fromPoints(0.0));
                    mergeCell.getCellAttributes().setLocal(3040, 2);
                    mergeCell.appendChild(new Paragraph(mergeCell.getDocument()));
                    cell.getParentNode().insertAfter(mergeCell, cell);
                }
            }

            gridLayout.nextRow();
        }
    }

    @Override
    public int getNodeType() {
        return NodeType.TABLE;
    }

    public Row getFirstRow() {
        return (Row) getFirstNonBlankCompositeChild();
    }

    public Row getLastRow() {
        return (Row) getLastNonBlankCompositeChild();
    }

    /**
     * Created on first use by getRows; deepCloneWith clears it on the copy so the copy builds its
     * own collection.
     */
    private RowCollection rows;

    public RowCollection getRows() {
        if (rows == null) {
            rows = new RowCollection(this);
        }
        return rows;
    }

    /**
     * Returns true as soon as any row yields one cell; rows with no cells are passed over, and a
     * table with no rows gives false.
     */
    final boolean hasCells() {
        for (final Row r : getRows()) {
            final Iterator<Cell> citer = r.getCells().iterator();
            if (citer.hasNext()) {
                citer.next();
                return true;
            }
        }
        return false;
    }

    @Override
    final Node deepCloneWith(boolean isSameDocument, NodePairListener options) {
        // The clone gets its own deep copy of tableFormat, so grid edits on one table do not reach
        // the other.
        Table table = (Table) super.deepCloneWith(isSameDocument, options);
        if (tableFormat != null) {
            table.tableFormat = (PropertyCollection) tableFormat.deepClone();
        }
        // Cleared so the clone creates a RowCollection bound to itself on first use instead of
        // keeping this table's.
        table.rows = null;
        return table;
    }

    @Override
    public boolean accept(DocumentVisitor documentVisitor) throws Exception {
        return this.acceptCore(documentVisitor);
    }

    @Override
    final int visitStart(DocumentVisitor documentVisitor) throws Exception {
        return documentVisitor.visitTableStart(this);
    }

    @Override
    final int visitEnd(DocumentVisitor documentVisitor) throws Exception {
        return documentVisitor.visitTableEnd(this);
    }

    /**
     * Guarantees at least one row, appending a new empty Row when there is none, and then lets
     * that first row apply its own minimum.
     */
    public void ensureMinimum() throws Exception {
        Row firstRow = getFirstRow();
        if (firstRow == null) {
            Row newRow = (Row) appendChild(new Row(getDocument()));
            firstRow = newRow;
        }

        firstRow.ensureMinimum();
    }

    /**
     * Both arguments are plain indexes: row into getRows and column into that row's cells, not a
     * grid column, so a cell spanning several grid columns still counts as one. Out-of-range
     * values return null, and checked exceptions from the collections are rethrown as
     * RuntimeException.
     */
    final Cell getCellAt(int column, int row) {
        try {
            if ((row < 0) || (row >= this.getRows().getCount())) return null;

            Row targetRow = this.getRows().get(row);
            CellCollection cells = targetRow.getCells();
            if (column < 0 || column >= cells.getCount()) return null;
            return cells.get(column);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the widest row measured in grid columns, each row being the sum of its cells' grid
     * spans. Example: a row with spans 1 and 2 gives 3, and a row of four single cells gives 4, so
     * the result is 4. A table without rows gives 0.
     */
    final int getColumnCount() {
        int columnCount = 0;
        for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
            columnCount = Math.max(columnCount, countGridColumns(row));
        }

        return columnCount;
    }

    private static int countGridColumns(Row aRow) {
        int columnCount = 0;
        for (Cell cell = aRow.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
            columnCount += cell.getCellAttributes().getGridSpan();
        }

        return columnCount;
    }

    /**
     * Recomputes the table grid (the widths of the columns) from the cells, as
     * TableGridCalculator.applyGrid does for a table that is not applying a style. The result is the
     * width of the grid (the sum of its columns) with no height.
     */
    final SizeAccumulator computeColumnLayout() {
        TableGridCalculator.applyGrid(this, false);

        // With no grid or no width list, the accumulator is returned without its width being set.
        SizeAccumulator size = new SizeAccumulator();
        GridAttr grid = getTableFormat().getGridAttr();
        if (grid != null && grid.getWidthList() != null) {
            double width = 0;
            for (int i = 0; i < grid.getWidthList().getCount(); i++)
                width += grid.getWidthList().get(i);
            size.setWidth(width);
        }
        return size;
    }

    /**
     * Collapses explicit horizontal merge runs into grid spans. A FIRST cell becomes the start and
     * its flag is cleared to 0. Each following PREVIOUS cell adds its width and grid span to the
     * start and is removed. Example: FIRST with width 1000 and span 1 followed by PREVIOUS with
     * 500 and span 1 leaves one cell of width 1500 and span 2. A PREVIOUS cell with no start
     * before it only has its flag cleared and stays.
     */
    final void mergeHorizontalCells() {
        for (Row currRow = getFirstRow(); currRow != null; currRow = currRow.getNextRow()) {
            Cell currCell = currRow.getFirstCell();
            Cell srcCell = null;
            while (currCell != null) {
                switch (currCell.getCellAttributes().getHorizontalMerge()) {
                    case CellMerge.NONE:  //Not a merged cell, reset starting cell.
                        srcCell = null;
                        break;

                    case CellMerge.FIRST:  //This is the starting cell.
                        srcCell = currCell;
                        currCell.getCellAttributes().setHorizontalMerge(0);
                        break;

                    case CellMerge.PREVIOUS:  //Combine this cell with the starting cell.
                        if (srcCell == null) {
                            currCell.getCellAttributes().setHorizontalMerge(0);
                            break;
                        }

                        srcCell.getCellAttributes().setWidth(srcCell.getCellAttributes().getWidth() + currCell.getCellAttributes().getWidth());
                        srcCell.getCellAttributes().setGridSpan(srcCell.getCellAttributes().getGridSpan() + currCell.getCellAttributes().getGridSpan());
                        // Preferred widths are summed only when both are point based and the
                        // merged cell has a nonzero width; otherwise the start keeps its own
                        // preferred width.
                        if (currCell.getCellAttributes().getWidth() != 0 && srcCell.getCellAttributes().getPreferredWidth().isPoints() && currCell.getCellAttributes().getPreferredWidth().isPoints()) {
                            int totalWidth = srcCell.getCellAttributes().getPreferredWidth().getPointsValue() + currCell.getCellAttributes().getPreferredWidth().getPointsValue();
                            srcCell.getCellAttributes().setPreferredWidth(PreferredWidth.fromRawPoints(totalWidth));
                        }

                        //Only the last cell of a merged run passes its right border on to the starting cell.
                        if (!(currCell.getNextCompositeNode() != null
                                && ((Cell) currCell.getNextCompositeNode()).getCellAttributes().getHorizontalMerge() == CellMerge.PREVIOUS)) {
                            // Only the cell's own value is copied. When the last cell has none,
                            // the start cell's own value is removed too, so both read the
                            // inherited value.
                            Object cellEndMark = currCell.getCellAttributes().getOwn(3140);
                            if (cellEndMark != null) {
                                srcCell.getCellAttributes().setLocal(3140, cellEndMark);
                            } else {
                                srcCell.getCellAttributes().remove(3140);
                            }
                        }

                        Cell cellToRemove = currCell;
                        // Pointing back at the start before removal lets getNextCell below
                        // continue with whatever followed the removed cell.
                        currCell = srcCell;
                        cellToRemove.remove();
                        break;

                    default:
                        throw new IllegalStateException("Unknown cell merge type.");
                }

                currCell = currCell.getNextCell();
            }
        }
    }

    /**
     * The first pass uses border slot 0. The second pass, on slot 1 with a TableGrid built with
     * its flag set, runs only when some row or cell carries revisions.
     */
    final void normalizeBorders() {
        normalizeBorderEdges(0);
        if (hasRevisionMarks()) {
            normalizeBorderEdges(1);
        }
    }

    /**
     * For cells whose 3030 value in slot borderType is nonzero, compares each one with the
     * previous row's cell that starts at the same grid column and adjusts that value. Values are
     * then reconciled between the two rows, and finally along the last row. Rows are visited in
     * order and only the immediately preceding row is kept, in the two prev maps.
     */
    private void normalizeBorderEdges(int borderType) {
        //Get out quick if there are no rows in the table.
        if (getFirstRow() == null) return;

        final boolean skipDeleted = borderType == 1;
        TableGrid gridLayout = new TableGrid(this, skipDeleted);
        //Nothing to normalize without column widths.
        if (gridLayout.getColumnWidths().length == 0) return;

        //Maps the start column to information we save from the previous row.
        IntMap prevStartColToWidth = new IntMap(); //Column width of the previous row.
        IdMap2 prevStartColToCell = new IdMap2<>(); //Cell from the previous row.

        for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
            gridLayout.loadRow(row);

            //Maps the start column to information we save for the current row to be used in the next row.
            IntMap currStartColToWidth = new IntMap();
            IdMap2 currStartColToCell = new IdMap2<>();

            //Start column of the first cell in this row.
            int currStartCol = gridLayout.getStartColumn();

            Cell cell = row.getFirstCell();
            while (cell != null) {
                // Called for every cell, including those skipped below, so the grid cursor stays
                // aligned with the cell walk.
                int currWidth = gridLayout.nextCellWidth();

                //Only do work if the current border is "on"
                if (getCellBorderType(cell, borderType) != 0) {
                    //Width of the cell in the previous row at the same position or 1 if didn't exist.
                    int prevWidth = prevStartColToWidth.get(currStartCol);
                    // Example: a start column with no previous-row entry gives prevWidth 1; a
                    // current width of 1 then counts as equal, so nothing is changed.
                    if (IntMap.isMissing(prevWidth)) {
                        prevWidth = 1;
                    }
                    //Span of the cell in the previous row at the same position, or the previous width if there was none.
                    int prevSpan = prevStartColToCell.containsKey(currStartCol)
                            ? ((Cell) prevStartColToCell.get(currStartCol)).getCellAttributes().getGridSpan()
                            : prevWidth;
                    //This is the span in this row.
                    int currSpan = cell.getCellAttributes().getGridSpan();

                    // Both must differ. Example: previous width 2 with span 2 against current
                    // width 3 with span 3 sets the value, while an equal width with a different
                    // span does not.
                    if (prevWidth != currWidth && prevSpan != currSpan) {
                        //putting a line at the top of the cell.
                        cell.getCellAttributes().setAttrAt(3030, 1, borderType);
                    }

                    //A row with a single cell and no explicit height gets a default height.
                    boolean isBrokenRow = !row.getRowProperties().containsKey(4120) && row.getCells().getCount() == 1;
                    // Only a row lacking 4120 with exactly one cell is given the height. Once it
                    // is set, the row contains 4120 and is not treated again.
                    if (isBrokenRow) {
                        setDefaultRowHeight(row);
                    }

                    //store the information for later use when we encounter the next row.
                    currStartColToWidth.set(currStartCol, currWidth);
                    // Only cells with a nonzero value are recorded, so the lookups below treat
                    // cells whose value is 0 as absent.
                    currStartColToCell.set(currStartCol, cell);
                }

                //Skip to the next position in this row taking into account that there can be merged cell in between.
                currStartCol += cell.getCellAttributes().getGridSpan();

                cell = (Cell) cell.getNextCompositeNode();
            }

            //Go over all cells that were stored this time and check if there are any cells in the previous row that do not have a boundary.
            IdMap2.GlyphCursor idCurs = currStartColToCell.cursor();
            // Keys are start columns, so a cell only matches a previous-row cell that begins at
            // exactly the same grid column.
            while (idCurs.moveNext()) {
                Cell cell2 = (Cell) idCurs.getValue();
                if (getCellBorderType(cell2, borderType) == 2
                        && prevStartColToCell.get(idCurs.getKey()) == null) {
                    cell2.getCellAttributes().setAttrAt(3030, 1, borderType);
                }
            }

            //Go over all cells that were stored the previous time. Check the previous cells for any bottom boundaries that are not supported by subsequent cells.
            idCurs = prevStartColToCell.cursor();
            while (idCurs.moveNext()) {
                Cell cell2 = (Cell) idCurs.getValue();
                if (getCellBorderType(cell2, borderType) == 1
                        && currStartColToCell.get(idCurs.getKey()) == null) {
                    cell2.getCellAttributes().setAttrAt(3030, 0, borderType);
                }
            }

            //Copy the stored information to variables to be used in the next row.
            prevStartColToWidth = currStartColToWidth;
            prevStartColToCell = currStartColToCell;
        }

        //Remove bottom boundaries that are not supported.
        for (Cell cell = getLastRow().getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
            if (getCellBorderType(cell, borderType) == 1) {
                cell.getCellAttributes().setAttrAt(3030, 0, borderType);
            }
        }
    }

    /**
     * Does nothing unless the table sits in a cell and has a row. Auto-fit is synchronised with
     * the parent table before any negative indent is cleared.
     */
    final void adjustNestedTable() throws Exception {
        if (!isNestedTable() || getFirstRow() == null) {
            return;
        }
        syncNestedAutoFit();
        clearNegativeIndent();
    }

    //synchronize the AllowAutoFit flag on a nested table.
    private void syncNestedAutoFit() throws Exception {
        // The nearest enclosing table supplies the auto-fit setting this nested table must match.
        Table parentTable = (Table) this.getAncestor(NodeType.TABLE);
        boolean autonestedtablefit = parentTable.getAllowAutoFit();
        if (autonestedtablefit != this.getAllowAutoFit()) {
            // When auto-fit is being turned off, the column layout is computed from the current
            // cells before setAllowAutoFit changes the value, which also clears the grid entry
            // 5106.
            if (!autonestedtablefit) this.computeColumnLayout();
            this.setAllowAutoFit(autonestedtablefit);
        }
    }

    private void clearNegativeIndent() {
        // An indent of zero or more is kept. A negative one is removed from tableFormat and from
        // every row, because getLeftIndent reads it from the first row.
        if (this.getLeftIndent() >= 0) return;
        this.getTableFormat().remove(4340);

        //remove the indent on the rows as well.
        for (final Row row : this.getRows()) {
            row.getRowProperties().remove(4340);
        }
    }

    /**
     * Reads attribute 3030 at index borderType, which is 0 or 1 here, falling back to the default
     * value when the cell has none.
     */
    private static int getCellBorderType(Cell cell, int borderType) {
        return (Integer) cell.getCellAttributes().getValueOrDefault(3030, borderType);
    }

    /**
     * The height is 276 when the first cell has no last paragraph; otherwise it is 23 times that
     * paragraph break font's size, truncated. Example: size 12 gives 276 and size 10.5 gives 241.
     * It is stored as IntPairAttr(0, height).
     */
    private static void setDefaultRowHeight(Row row) {
        int normalHeight = 276;
        if (row.getFirstCell().getLastParagraph() != null) {
            Font f = row.getFirstCell().getLastParagraph().getParagraphBreakFont();
            normalHeight = (int) (23.0 * f.getSize());
        }
        row.getRowProperties().setLocal(4120, new IntPairAttr(0, normalHeight));
    }

    /**
     * Returns 0 for an empty table; otherwise the first row's properties compute the width, using
     * the first cell's properties and whether the table is nested.
     */
    final int computeOuterWidth() {
        Row firstRow = getFirstRow();
        if (firstRow == null) return 0;

        CellProperties firstcellfmt = firstRow.getFirstCell().getCellAttributes();
        return firstRow.getRowProperties().computeOuterWidth(firstcellfmt, this.isNestedTable());
    }

    @Override
    final boolean isValidChild(Node node) {
        return ChildNodeValidator.isValidTableChild(node);
    }

    /**
     * A table counts as nested only when its outer parent is a cell; a table with no outer parent
     * is not nested.
     */
    final boolean isNestedTable() {
        if (this.getOuterParentNode() == null) return false;
        if (this.getOuterParentNode().getNodeType() == NodeType.CELL) return true;
        else return false;
    }

    /**
     * Each row is compared with the row just before it, not with the first row. It returns the
     * first row whose style index or formatting differs. Example: rows A, A, B return the third
     * row. It returns null when all rows match, when there are no rows, or when a shape encloses
     * the table.
     */
    final Row findFirstDifferentRow() {
        getParentNode();
        if (getAncestor(NodeType.SHAPE) != null) return null;

        Row source = null;
        for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
            if (source != null && !(row.getRowProperties().getStyleIndex() == source.getRowProperties().getStyleIndex() && source.hasSameFormatting(row))) {
                return row;
            }
            source = row;
        }

        return null;
    }

    /**
     * As with every getter here, the value comes from the first row, or from the property defaults
     * when there are no rows.
     */
    public int getAlignment() {
        return (Integer) getAttribute(4010);
    }

    /**
     * As with every setter using applyRowAttribute, the value goes onto every row, and the call
     * throws IllegalStateException on a table without rows.
     */
    public void setAlignment(int value) throws Exception {
        applyRowAttribute(4010, value);
    }

    public boolean getAllowAutoFit() {
        return (Boolean) getAttribute(4240);
    }

    public void setAllowAutoFit(boolean value) throws Exception {
        // The grid entry is cleared only when the value actually changes; setting the current
        // value again leaves the grid.
        if (value != this.getAllowAutoFit()) clearTableGrid();
        applyRowAttribute(4240, value);
    }

    public PreferredWidth getPreferredWidth() {
        return (PreferredWidth) getAttribute(4230);
    }

    public void setPreferredWidth(PreferredWidth value) throws Exception {
        applyRowAttribute(4230, value);
    }

    public boolean getBidi() {
        return (Boolean) getAttribute(4380);
    }

    public void setBidi(boolean value) throws Exception {
        applyRowAttribute(4380, value);
    }

    public double getLeftPadding() {
        // Stored as an integer count of twentieths, matching NodeUtils.toTwips in the setter.
        // Example: 144 reads as 7.2.
        return (double) ((Integer) getAttribute(4020)) / 20.0D;
    }

    public void setLeftPadding(double value) throws Exception {
        applyRowAttribute(4020, NodeUtils.toTwips(value));
    }

    public double getRightPadding() {
        return (double) ((Integer) getAttribute(4320)) / 20.0D;
    }

    public void setRightPadding(double value) throws Exception {
        applyRowAttribute(4320, NodeUtils.toTwips(value));
    }

    public double getTopPadding() {
        return (double) ((Integer) getAttribute(4300)) / 20.0D;
    }

    public void setTopPadding(double value) throws Exception {
        applyRowAttribute(4300, NodeUtils.toTwips(value));
    }

    public double getBottomPadding() {
        return (double) ((Integer) getAttribute(4310)) / 20.0D;
    }

    public void setBottomPadding(double value) throws Exception {
        applyRowAttribute(4310, NodeUtils.toTwips(value));
    }

    public double getCellSpacing() {
        // Returns the stored PreferredWidth's value as is, whatever unit that width uses.
        PreferredWidth width = (PreferredWidth) getAttribute(4290);
        return width.getValue();
    }

    public void setCellSpacing(double value) throws Exception {
        applyRowAttribute(4290, PreferredWidth.createPoints(value));
    }

    public boolean getAllowCellSpacing() {
        // Reflects only whether the first row carries attribute 4290.
        return getFirstRow().hasRowAttribute(4290);
    }

    /**
     * Enabling writes a raw-points width of 7 only when the first row has no spacing, so an
     * existing spacing survives. Disabling removes 4290 from every row.
     */
    public void setAllowCellSpacing(boolean value) throws Exception {
        if (value) {
            if (!getAllowCellSpacing())
                applyRowAttribute(4290, PreferredWidth.fromRawPoints(7));
        } else {
            removeRowAttribute(4290);
        }
    }

    public double getLeftIndent() {
        return (double) ((Integer) getAttribute(4340)) / 20.0D;
    }

    public void setLeftIndent(double value) throws Exception {
        // A negative indent on a nested table is ignored without error, which matches
        // clearNegativeIndent removing such indents.
        if (this.isNestedTable() && value < 0) return;
        applyRowAttribute(4340, NodeUtils.toTwips(value));
    }

    public int getStyleOptions() {
        return (Integer) getAttribute(4140);
    }

    public void setStyleOptions(int value) throws Exception {
        applyRowAttribute(4140, value);
    }

    public Style getStyle() {
        // When the stored index matches no style, the collection's fallback lookup supplies one.
        return getDocument().getStyles().getByIndexOrFallback(getStyleIndex(), 11);
    }

    /**
     * The style must be non-null, belong to this document and be a table style. setStyleIndex then
     * writes 4005 through applyRowAttribute, which resets each row's formatting first.
     */
    public void setStyle(Style value) throws Exception {
        if (value == null) {
            throw new NullPointerException("value");
        }

        if (value.getDocument() != this.getDocument()) {
            throw new IllegalArgumentException("This style belongs to a different document.");
        }

        if (value.getType() != StyleType.TABLE) {
            throw new IllegalArgumentException("This style is not a table style.");
        }

        setStyleIndex(value.getIndex());
    }

    public String getStyleName() {
        return this.getStyle().getName();
    }

    public void setStyleName(String value) throws Exception {
        // When the name lookup yields null, setStyle throws NullPointerException.
        Style style = getDocument().getStyles().getByName(value, false);
        setStyle(style);
    }

    public int getStyleIdentifier() {
        return this.getStyle().getStyleIdentifier();
    }

    public void setStyleIdentifier(int value) throws Exception {
        Style style = getDocument().getStyles().getByStyleIdentifier(value);
        setStyle(style);
    }

    public int getTextWrapping() {
        // Reports 1 only when the first row is floating.
        return hasTextWrapping() ? 1 : 0;
    }

    /**
     * Any value other than 1 turns wrapping off.
     */
    public void setTextWrapping(int value) throws Exception {
        if (value == 1) {
            enableTextWrapping();
            return;
        }

        disableTextWrapping();
    }

    public String getTitle() {
        return (String) getAttribute(5000);
    }

    public void setTitle(String value) throws Exception {
        // Null is rejected before any row is written.
        NodeUtils.checkNotNull((Object) value, "value");
        applyRowAttribute(5000, value);
    }

    public String getDescription() {
        return (String) getAttribute(5010);
    }

    public void setDescription(String value) throws Exception {
        NodeUtils.checkNotNull((Object) value, "value");
        applyRowAttribute(5010, value);
    }

    /**
     * Each distance getter converts the stored integer by dividing by 20, so 180 reads as 9.0.
     */
    public double getDistanceLeft() {
        Integer distance = (Integer) getAttribute(4210);
        return (double) distance.intValue() / 20.0D;
    }

    public double getDistanceRight() {
        Integer distance = (Integer) getAttribute(4270);
        return (double) distance.intValue() / 20.0D;
    }

    public double getDistanceTop() {
        Integer distance = (Integer) getAttribute(4220);
        return (double) distance.intValue() / 20.0D;
    }

    public double getDistanceBottom() {
        Integer distance = (Integer) getAttribute(4280);
        return (double) distance.intValue() / 20.0D;
    }

    public int getRelativeHorizontalAlignment() {
        return (Integer) getAttribute(4180);
    }

    /**
     * 4170 is removed first because setAbsoluteHorizontalDistance writes 4170 and removes 4180, so
     * only one of the two positioning forms stays set.
     */
    public void setRelativeHorizontalAlignment(int value) throws Exception {
        removeRowAttribute(4170);
        applyRowAttribute(4180, value);
    }

    public int getRelativeVerticalAlignment() {
        return (Integer) getAttribute(4200);
    }

    /**
     * The vertical pair 4190 and 4200 is kept exclusive the same way, with each setter removing
     * the other attribute.
     */
    public void setRelativeVerticalAlignment(int value) throws Exception {
        removeRowAttribute(4190);
        applyRowAttribute(4200, value);
    }

    public int getHorizontalAnchor() {
        return (Integer) getAttribute(4150);
    }

    /**
     * Only 0, 1 and 2 are accepted. The anchor is written to every row, while 4190, 4160, 4210 and
     * 4270 are filled only on rows that lack them, so existing positioning is kept.
     */
    public void setHorizontalAnchor(int value) throws Exception {
        switch (value) {
            case 0:
            case 1:
            case 2:
                applyRowAttribute(4150, value);
                applyDefaultRowAttribute(4190, 0);
                applyDefaultRowAttribute(4160, 2);
                applyDefaultRowAttribute(4210, 180);
                applyDefaultRowAttribute(4270, 180);
                break;
            default:
                throw new IllegalArgumentException("Parameter value outside of acceptable range.\r\nParameter name: HorizontalAnchor");
        }
    }

    public int getVerticalAnchor() {
        return (Integer) getAttribute(4160);
    }

    /**
     * Same rules as setHorizontalAnchor, except that 4160 is the attribute being set and is not
     * defaulted.
     */
    public void setVerticalAnchor(int value) throws Exception {
        switch (value) {
            case 0:
            case 1:
            case 2:
                applyRowAttribute(4160, value);
                applyDefaultRowAttribute(4190, 0);
                applyDefaultRowAttribute(4210, 180);
                applyDefaultRowAttribute(4270, 180);
                break;
            default:
                throw new IllegalArgumentException("Parameter value outside of acceptable range.\r\nParameter name: VerticalAnchor");
        }
    }

    public double getAbsoluteHorizontalDistance() {
        Integer distance = (Integer) getAttribute(4170);
        return (double) distance.intValue() / 20.0D;
    }

    public void setAbsoluteHorizontalDistance(double value) throws Exception {
        removeRowAttribute(4180);
        applyRowAttribute(4170, NodeUtils.toTwips(value));
    }

    public double getAbsoluteVerticalDistance() {
        Integer distance = (Integer) getAttribute(4190);
        return (double) distance.intValue() / 20.0D;
    }

    public void setAbsoluteVerticalDistance(double value) throws Exception {
        removeRowAttribute(4200);
        applyRowAttribute(4190, NodeUtils.toTwips(value));
    }

    public boolean getAllowOverlap() {
        return (Boolean) getAttribute(4350);
    }

    final int getStyleIndex() {
        return (Integer) getAttribute(4005);
    }

    private void setStyleIndex(int aIndex) throws Exception {
        applyRowAttribute(4005, aIndex);
    }

    /**
     * Floating is judged from the row at index 0 only; an empty table has no wrapping.
     */
    final boolean hasTextWrapping() {
        return getRows().getCount() > 0
                && getRows().get(0).getRowProperties().isFloating();
    }

    /**
     * Created on first use by getTableFormat and deep-copied by deepCloneWith.
     */
    private PropertyCollection tableFormat;

    final PropertyCollection getTableFormat() {
        if (tableFormat == null) {
            tableFormat = new PropertyCollection();
        }

        return tableFormat;
    }

    /**
     * Sets the same line on each key in possibleBorderKeys with override on, so matching
     * cell-level borders are cleared before each row border is written.
     */
    public void setBorders(int lineStyle, double lineWidth, Color color) throws Exception {
        Iterator borderTypes = PropertyCollection.possibleBorderKeys.getKeyList().iterator();
        while (borderTypes.hasNext()) {
            setBorder((Integer) borderTypes.next(), lineStyle, lineWidth, color, true);
        }
    }

    /**
     * With override on, cell attributes that would conflict with this border type are removed
     * first. The row-level border of that type is then set on every row.
     */
    public void setBorder(int borderType, int lineStyle, double lineWidth, Color color, boolean isOverrideCellBorders) throws Exception {
        if (isOverrideCellBorders) {
            clearBorderType(borderType);
        }

        for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
            Border border = row.getRowFormat().getBorders().getByBorderType(borderType);
            border.setLineStyle(lineStyle);
            border.setLineWidth(lineWidth);
            border.setColor(color);
        }
    }

    /**
     * Removes borders from the properties of every row and of every cell in them.
     */
    public void clearBorders() {
        for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
            row.getRowProperties().clearBorders();

            for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
                cell.getCellAttributes().clearBorders();
            }
        }
    }

    /**
     * Relative horizontal alignment is turned back into alignment before being removed: 3 becomes
     * 2 and 2 becomes 1, and any other value sets nothing. This reverses the mapping in
     * enableTextWrapping. All floating attributes are then removed from every row.
     */
    private void disableTextWrapping() throws Exception {
        PropertyCollection attrSet = getFirstRow().getRowProperties();
        int relHAlign = (Integer) attrSet.getValueOrDefault(4180);
        if (relHAlign == 3) {
            applyRowAttribute(4010, 2);
        } else if (relHAlign == 2) {
            applyRowAttribute(4010, 1);
        }

        removeRowAttribute(4170);
        removeRowAttribute(4160);
        removeRowAttribute(4150);
        removeRowAttribute(4190);
        removeRowAttribute(4210);
        removeRowAttribute(4270);
        removeRowAttribute(4350);
        removeRowAttribute(4180);
        removeRowAttribute(4200);
    }

    /**
     * Writes floating defaults to every row and maps alignment to relative alignment, with 2
     * becoming 3 and 1 becoming 2. attrSet is the first row's properties, read before 4010 and
     * 4340 are removed, so the old values are still available. An own left indent becomes the
     * absolute horizontal distance minus one: 720 gives 719.
     */
    private void enableTextWrapping() throws Exception {
        PropertyCollection attrSet = getFirstRow().getRowProperties();

        applyRowAttribute(4160, 2);
        applyRowAttribute(4190, 0);
        applyRowAttribute(4210, 180);
        applyRowAttribute(4270, 180);
        applyRowAttribute(4350, Boolean.FALSE);

        int alignment = (Integer) attrSet.getValueOrDefault(4010);
        if (alignment == 2) {
            applyRowAttribute(4180, 3);
        } else if (alignment == 1) {
            applyRowAttribute(4180, 2);
        }

        removeRowAttribute(4010);
        if (attrSet.hasLocal(4340)) {
            applyRowAttribute(4170, (Integer) attrSet.getOwn(4340) - 1);
        }

        removeRowAttribute(4340);
    }

    /**
     * Removes cell attributes for the given edge. Outer edges touch only edge cells: last-row 3130
     * for bottom, first-cell 3120 for left, last-cell 3140 for right and first-row 3110 for top.
     * Inner edges touch every cell except where the side lies on the table's outside. Any other
     * type throws IllegalArgumentException.
     */
    private void clearBorderType(int borderType) {
        switch (borderType) {
            case BorderType.BOTTOM:
                Row lastRow = getLastRow();
                if (lastRow != null) {
                    for (Cell cell = lastRow.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
                        cell.getCellAttributes().remove(3130);
                    }
                }
                break;

            case BorderType.LEFT:
                for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
                    Cell firstCell = row.getFirstCell();
                    if (firstCell != null) {
                        firstCell.getCellAttributes().remove(3120);
                    }
                }
                break;

            case BorderType.RIGHT:
                for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
                    Cell lastCell = row.getLastCell();
                    if (lastCell != null) {
                        lastCell.getCellAttributes().remove(3140);
                    }
                }
                break;

            case BorderType.TOP:
                Row firstRow = getFirstRow();
                if (firstRow != null) {
                    for (Cell cell = firstRow.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
                        cell.getCellAttributes().remove(3110);
                    }
                }
                break;

            case BorderType.HORIZONTAL:
                for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
                    boolean isFirstRow = row.isFirstRow();
                    boolean isLastRow = row.isLastRow();
                    for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
                        if (!isFirstRow) {
                            cell.getCellAttributes().remove(3110);
                        }

                        if (!isLastRow) {
                            cell.getCellAttributes().remove(3130);
                        }
                    }
                }
                break;

            case BorderType.VERTICAL:
                for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
                    for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
                        boolean isFirstCell = cell.isFirstCell();
                        boolean isLastCell = cell.isLastCell();
                        if (!isFirstCell) {
                            cell.getCellAttributes().remove(3120);
                        }

                        if (!isLastCell) {
                            cell.getCellAttributes().remove(3140);
                        }
                    }
                }
                break;

            default:
                throw new IllegalArgumentException("Unexpected border type.");
        }
    }

    /**
     * Shading goes onto every cell's own format; row-level shading is not touched.
     */
    public void setShading(int texture, Color foregroundColor, Color backgroundColor) {
        for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
            for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
                Shading shading = cell.getCellFormat().getShading();
                shading.setTexture(texture);
                shading.setForegroundPatternColor(foregroundColor);
                shading.setBackgroundPatternColor(backgroundColor);
            }
        }
    }

    /**
     * Removes 4330 from every row and 3170 from every cell.
     */
    public void clearShading() {
        for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
            PropertyCollection attrSet = row.getRowProperties();
            attrSet.remove(4330);

            for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
                CellProperties cellFmt = cell.getCellAttributes();
                cellFmt.remove(3170);
            }
        }
    }

    /**
     * Accepts 0 for contents, 1 for window and 2 for fixed width; any other value throws
     * IllegalArgumentException.
     */
    public void autoFit(int behavior) throws Exception {
        switch (behavior) {
            case 0:
                autoFitToContents();
                break;
            case 1:
                autoFitToWindow();
                break;
            case 2:
                autoFitToFixedWidth();
                break;
            default:
                throw new IllegalArgumentException("Unknown auto fit behavior.");
        }
    }

    /**
     * Sums the width attribute of each row's cells and returns the largest sum. Example: rows of
     * 1000 plus 2000 and of 2500 give 3000. A table without rows gives 0.
     */
    final int getMaxRowWidth() {
        if (getRows().getCount() == 0) {
            return 0;
        }

        int result = 0;
        for (Row row : getRows()) {
            int rowWidth = 0;
            for (Cell cell : row.getCells()) {
                rowWidth += cell.getCellAttributes().getWidth();
            }

            result = Math.max(result, rowWidth);
        }

        return result;
    }

    /**
     * Returns true at the first row or cell with revisions.
     */
    final boolean hasRevisionMarks() {
        for (Row row : getRows()) {
            if (row.getRowProperties().hasRevisions()) return true;
            for (Cell cell : row.getCells()) {
                if (cell.getCellAttributes().hasRevisions()) return true;
            }
        }

        return false;
    }

    /**
     * Unlike applyRowAttribute, this does nothing on a table without rows instead of throwing.
     */
    final void removeRowAttribute(int id) {
        for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
            row.getRowProperties().remove(id);
        }
    }

    /**
     * For the style index 4005, each row's formatting is reset before the new index is written, so
     * only height, auto-fit and preferred width carry over into the new style.
     */
    final void applyRowAttribute(int id, Object value) throws Exception {
        if (getFirstRow() == null) {
            throw new IllegalStateException("Formatting cannot be applied because the table is empty. Add at least one row to the table first.");
        }

        for (Row row = getFirstRow(); row != null; row = row.getNextRow()) {
            if (id == 4005) {
                resetRowFormatting(row);
            }

            row.getRowProperties().setLocal(id, value);
        }
    }

    /**
     * Writes the value only to rows that do not already contain the key, so existing values are
     * never replaced.
     */
    private void applyDefaultRowAttribute(int id, Object value) throws Exception {
        if (getFirstRow() == null) {
            throw new IllegalStateException("Formatting cannot be applied because the table is empty. Add at least one row to the table first.");
        }

        for (Row row = getFirstRow(); row != null; row = row.getNextRow()) {
            if (id == 4005) {
                resetRowFormatting(row);
            }

            if (!row.getRowProperties().containsKey(id)) {
                row.getRowProperties().setLocal(id, value);
            }
        }
    }

    /**
     * Turns auto-fit on, drops the table preferred width and every cell's 3020, then recomputes
     * the grid from the cells.
     */
    private void autoFitToContents() throws Exception {
        setAllowAutoFit(true);
        removeRowAttribute(4230);
        removeCellAttribute(3020);
        computeColumnLayout();
    }

    /**
     * Like fitting to contents, but sets a 100 percent preferred width and also removes the left
     * indent from every row before recomputing.
     */
    private void autoFitToWindow() throws Exception {
        setAllowAutoFit(true);
        applyRowAttribute(4230, PreferredWidth.fromPercent(100.0));
        removeCellAttribute(3020);
        removeRowAttribute(4340);
        computeColumnLayout();
    }

    private void removeCellAttribute(int id) {
        for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
            for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
                cell.getCellAttributes().remove(id);
            }
        }
    }

    /**
     * The order matters: auto-fit goes off, the grid is cleared, every cell gets an explicit
     * width, and only then is the column grid rebuilt from those widths.
     */
    private void autoFitToFixedWidth() throws Exception {
        setAllowAutoFit(false);
        setPreferredWidth(PreferredWidth.AUTO);
        clearTableGrid();
        ensureCellWidths();
        updateColumnGrid();
    }

    /**
     * Builds two grids, one with TableGrid's flag off and one with it on. The first is stored in
     * 5103, per row in storeGridState and per cell in 3900. When both grids are equal, 10010 is
     * removed and nothing more happens. Otherwise the second grid goes into the revised properties
     * of the table, rows and cells.
     */
    final void updateColumnGrid() {
        GridAttr gridAttr = this.getTableFormat().getGridAttr();
        // A percent-based grid that already has its own 5103 is left unchanged.
        if (GridAttr.isPercentType(gridAttr) && this.getTableFormat().getOwn(5103) != null) {
            return;
        }

        TableGrid tc = new TableGrid(this, false);
        TableGrid tc2 = new TableGrid(this, true);
        getTableFormat().setLocal(5103, new IntList2(tc.getColumnWidths()));
        // Cells without widths (a file with no grid and auto widths) give no columns; the spans
        // read from the file are then kept.
        if (tc.getColumnWidths().length == 0)
            return;

        for (Row currentRow : this.getRows()) {
            tc.loadRow(currentRow);
            storeGridState(currentRow.getRowProperties(), tc);
            for (Cell currentCell : currentRow.getCells()) {
                currentCell.getCellAttributes().setLocal(3900, tc.nextCellWidth());
            }
        }

        // Equal arrays mean the flag makes no difference to the grid.
        if (ArrayUtils.areEqual(tc.getColumnWidths(), tc2.getColumnWidths())) {
            this.getTableFormat().remove(10010);
            return;
        }

        if (this.getTableFormat().getAttrCollection() == null) {
            // A revision record with an empty property collection is created when none exists, so
            // the revised grid below has a collection to be written into.
            getTableFormat().setAttrCollection(new RevisionInfo(new PropertyCollection(), "", DateValue.MIN_VALUE));
        }

        this.getTableFormat().getRevisedProperties().setLocal(5103,
                new IntList2(tc2.getColumnWidths()));

        for (Row currentRow : getRows()) {
            PropertyCollection currentRowFmt
                    = currentRow.getRowProperties().getRevisedProperties();

            tc2.loadRow(currentRow);
            storeGridState(currentRowFmt, tc2);
            for (Cell currentCell : currentRow.getCells()) {
                currentCell.getCellAttributes().getAttrCollection().getRevisionProps().setLocal(3900,
                        tc2.nextCellWidth());
            }
        }

    }

    /**
     * Stores the row's start column, trailing columns, row indent and width after from the grid's
     * currently loaded row.
     */
    private static void storeGridState(PropertyCollection format, TableGrid tableGrid) {
        format.setLocal(5104, tableGrid.getStartColumn());
        format.setLocal(5105, tableGrid.getTrailingColumns());
        format.setRowIndent(tableGrid.getRowIndent());
        format.setWidthAfter(tableGrid.getTrailingIndent());
    }

    /**
     * Removes 5106 only when tableFormat already reports a grid.
     */
    private void clearTableGrid() {
        if (getTableFormat().getGridAttr() == null) {
            return;
        }
        getTableFormat().remove(5106);
    }

    /**
     * Gives every cell a positive width. The cell's own 3010 is used first; when it is missing or
     * not positive, a point-based preferred width is tried; failing that, 360 per grid column is
     * used. Example: no width and span 2 give 720. The preferred width is then set to that width
     * in raw points.
     */
    private void ensureCellWidths() {
        for (Row r = getFirstRow(); r != null; r = (Row) r.getNextCompositeNode()) {
            for (Cell c = r.getFirstCell(); c != null; c = (Cell) c.getNextCompositeNode()) {
                Object wObj = c.getCellAttributes().getOwn(3010);
                int w = wObj == null ? 0 : (Integer) wObj;
                if (w <= 0) {
                    PreferredWidth pw = c.getCellFormat().getPreferredWidth();
                    if (pw.isPoints()) {
                        w = pw.getPointsValue();
                        c.getCellAttributes().setWidth(w);
                    }
                }
                if (w <= 0) {
                    w = 360 * c.getCellAttributes().getGridSpan();
                    c.getCellAttributes().setLocal(3010, w);
                }

                c.getCellAttributes().setPreferredWidth(
                        PreferredWidth.fromRawPoints(w));
            }
        }
    }

    /**
     * Saves height, auto-fit and preferred width, clears the row's formatting and restores
     * whichever of the three were present. Attribute 3060 is removed from every cell in the whole
     * table, not just this row.
     */
    private void resetRowFormatting(Row row) throws Exception {
        Object height = row.getRowProperties().get(4120);
        Object allowAutoFit = row.getRowProperties().get(4240);
        Object preferredWidth = row.getRowProperties().get(4230);
        row.getRowFormat().clearFormatting();
        removeCellAttribute(3060);
        if (height != null) {
            row.getRowProperties().setLocal(4120, height);
        }

        if (allowAutoFit != null) {
            row.getRowProperties().setLocal(4240, allowAutoFit);
        }

        if (preferredWidth != null) {
            row.getRowProperties().setLocal(4230, preferredWidth);
        }
    }

    /**
     * An empty table returns the collection default. The style index is read directly from the
     * first row's properties, and any other id goes through that row's fetchRowAttr.
     */
    private Object getAttribute(int id) {
        Row firstRow = getFirstRow();
        if (firstRow == null) {
            return PropertyCollection.getDefaultAttr(id);
        } else {
            if (id == 4005) {
                if (firstRow.getRowProperties() != null) {
                    return firstRow.getRowProperties().getStyleIndex();
                } else {
                    return PropertyCollection.getDefaultAttr(4005);
                }
            } else {
                return firstRow.fetchRowAttr(id);
            }
        }
    }
}
