/*
 * Builds a common column grid for a table, places each row's cells on it, and then exposes column
 * widths plus a row and cell cursor. The constructor runs fixed steps: it collects every cell edge
 * offset into cellGrid and builds per-row slot arrays. It then sizes horizontal and vertical
 * spans, computes merged row heights and remaining spans, and borders padding slots when rows do
 * not cover the full grid. Finally it marks heading rows. Each step reads what the earlier ones
 * stored. Callers step through rows with resetRowCursor and nextRow, and through slots with
 * resetCellCursor and nextCell.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

/**
 * Lays the cells of a table out on a common column grid.
 */
final class TableGridLayout
{
    /**
     * Bit 1 of layoutFlags makes four attributes use fetched values instead of direct ones. Bit 2
     * makes nextCell visit every slot instead of skipping hidden ones.
     */
    TableGridLayout(Table table, int layoutFlags)
    {
        this.table = table;
        this.useFetchedAttrs = true;
        this.unusedFlag = false;
        this.useFetchedAttrsY = (layoutFlags & 1) != 0;
        this.skipMergedCells = (layoutFlags & 2) != 0;
        this.initGridOffsets();
        this.buildCells();
        this.computeHorizontalMerges();
        this.computeVerticalMerges();
        this.computeRowLayout();
        // Padding slots exist only when some row starts after or ends before the grid edges, so
        // borders are applied only in that case.
        if (this.hasIrregularSpan) this.applyBorders();
        this.markHeadings();
    }

    final void resetRowCursor()
    {
        this.rowIndex = 0;
    }

    final void nextRow()
    {
        this.rowIndex++;
    }

    /**
     * Starts at -1 and advances once, so the cursor lands on the first slot nextCell accepts:
     * index 0, or the first slot past any leading hidden ones.
     */
    final void resetCellCursor()
    {
        this.cellIndex = -1;
        this.nextCell();
    }

    final void nextCell()
    {
        if (this.skipMergedCells)
        {
            this.cellIndex++;
            return;
        }

        // Advances at least once, then keeps advancing past hidden slots. It stops at the row end,
        // where getCurrentCell returns null.
        do
        {
            this.cellIndex++;
        }
        while (this.getCurrentCell() != null && this.getCurrentCell().getFormat().isHidden());
    }

    final int getColumnWidth(int column)
    {
        return this.getSpanWidth(column, 1);
    }
        
    /**
     * A width is the distance between the grid offsets that bound the span. With offsets 0, 1440,
     * 2880, column 1 with span 1 gives 2880 - 1440 = 1440.
     */
    private int getSpanWidth(int column, int span)
    {
        return getGridOffset(column + span) - getGridOffset(column);
    }
        
    final int[] getColumnWidths()
    {
        // The grid holds one more boundary than columns, so N boundaries give N-1 widths.
        var widths = new int[this.cellGrid.getCount() - 1];

        for (int i = 0; i < widths.length; i++)
        widths[i] = getSpanWidth(i, 1);

        return widths;
    }
    
    /**
     * Maps a column index to the boundary offset stored as the key at that index of cellGrid.
     */
    private int getGridOffset(int column)
    {
        return this.cellGrid.getKeyAt(column);
    }
    
    final Table getTable()
    {
        return this.table;
    }

    final int getColumnCount()
    {
        return this.cellGrid.getCount() - 1;
    }
    
    final int getTotalWidth()
    {
        return getSpanWidth(0, getColumnCount());
    }
    
    final RowInfo getCurrentRow()
    {
        if (this.rowIndex < this.rowInfos.size())
            return this.rowInfos.get(this.rowIndex);

            return null;
    }
        
    final CellInfo getCurrentCell()
    {
        // Returns null past the last row or past the last column; this ends the nextCell loop.
        if (this.getCurrentRow() != null && this.cellIndex < this.getColumnCount())
            return this.getCurrentRow().getCells()[this.cellIndex];
            return null;
    }
    
    private void initGridOffsets()
    {
        // Each row adds its start offset and the cumulative end offset of each of its cells as
        // keys of cellGrid. The grid's columns are therefore the union of all rows' cell edges.
        for (Row r = this.table.getFirstRow(); r != null; r = (Row)r.getNextCompositeNode())
        {
            final int start = getRowStart(r);

            int columnStart = start;
            this.cellGrid.set(columnStart, null);

            for (Cell c : r.getCells())
            {
                columnStart += c.getCellAttributes().getWidth();
                this.cellGrid.set(columnStart, null);
            }
        }
    }

    /**
     * Creates one RowInfo per source row and fills the slots outside the row's extent with
     * padding. It then places each cell at the grid column of its left edge and fills the further
     * columns it covers with merged copies.
     */
    private void buildCells()
    {
        var srcRows = this.table.getRows();

        int rowCount = srcRows.getCount();
        this.hasUnmergedRow = false;

        for (int r = 0; r < rowCount; r++)
        {
            var row = new RowInfo(this.getColumnCount(), srcRows.get(r));
            NodeUtils.addItem(this.rowInfos, row);

            this.fillRowPadding(row);

            var srcCells = row.getRow().getCells();

            int rowCellCount = srcCells.getCount();
            boolean hadFullSpan = false;

            for (int c = 0; c < rowCellCount; c++)
            {
                Cell srcCell = srcCells.get(c);
                CellProperties cellFormat = srcCell.getCellAttributes();

                int rawWidth = cellFormat.getWidth();
                
                // A hidden cell with zero width covers no grid column, so it is skipped.
                if (!cellFormat.isHidden() || rawWidth != 0)
                {
                    var cellInfo = CellInfo.create(cellFormat, srcCell);

                    // startCol and endCol are the grid indexes of the cell's left and right edges.
                    // On grid 0, 1440, 2880, 4320, a cell at 1440 with width 2880 gives startCol 1
                    // and endCol 3, a two-column span.
                    int gridPos = getCellOffset(row.getRow(), c);
                    int startCol = this.cellGrid.indexOfKey(gridPos);
                    int endCol = this.cellGrid.indexOfKey(gridPos + rawWidth);

                    row.getCells()[startCol] = cellInfo;

                    Cell lastHCell = srcCell;
                    Cell lastVCell = srcCell;

                    // Finds the last cell of a horizontal merge run that starts here, stopping at
                    // the first later cell not marked PREVIOUS.
                    if (cellFormat.getHorizontalMerge() == CellMerge.FIRST)
                    {
                        for (int c2 = c + 1; c2 < rowCellCount; c2++)
                        {
                            Cell cell = srcCells.get(c2);
                            if (cell.getCellAttributes().getHorizontalMerge() != CellMerge.PREVIOUS) break;

                            lastHCell = cell;
                        }
                    }

                    // Follows the same grid offset down later rows to find the last cell of a
                    // vertical merge. A row with no cell starting at that offset ends the run.
                    if (cellFormat.getVerticalMerge() == CellMerge.FIRST)
                    {
                        for (int r2 = r + 1; r2 < rowCount; r2++)
                        {
                            Cell cell = findCellAt(srcRows.get(r2), gridPos);
                            if (cell == null || cell.getCellAttributes().getVerticalMerge() != CellMerge.PREVIOUS) break;

                            lastVCell = cell;
                        }
                    }

                    var format = cellInfo.getFormat();

                    // Most attributes come from this cell. One comes from the last cell of the
                    // vertical run and one from the last cell of the horizontal run, so the first
                    // slot carries values from the far ends of the merged area.
                    copyCellAttr(format, srcCell, 3110);
                    copyCellAttr(format, srcCell, 3120);
                    copyCellAttr(format, lastVCell, 3130);
                    copyCellAttr(format, lastHCell, 3140);
                    copyCellAttr(format, srcCell, 3150);
                    copyCellAttr(format, srcCell, 3160);

                    // These four follow flag bit 1. The six above always use fetched values,
                    // because useFetchedAttrs is set true in the constructor.
                    copyCellAttrDirect(format, srcCell, 3070);
                    copyCellAttrDirect(format, srcCell, 3090);
                    copyCellAttrDirect(format, srcCell, 3080);
                    copyCellAttrDirect(format, srcCell, 3100);

                    // The remaining grid columns covered by this cell get merged copies.
                    for(int ccl = startCol+1; ccl < endCol; ccl++)
                        row.getCells()[ccl] = CellInfo.createMerged(format, srcCell);

                    // Any cell covering more than one grid column means the row has a span.
                    if (endCol - startCol > 1) hadFullSpan = true;
                }
            }

            // hasUnmergedRow records that at least one row has no cell wider than one grid column.
            if (!hadFullSpan) this.hasUnmergedRow = true;
            
        }
            
    }

    private void copyCellAttr(CellProperties newCell, Cell cell, int attrId) { copyAttr(this.useFetchedAttrs, newCell, cell, attrId); }
    private void copyCellAttrDirect(CellProperties newCell, Cell cell, int attrId) { copyAttr(this.useFetchedAttrsY, newCell, cell, attrId); }
    
    /**
     * Only non-null values are written, so an attribute missing on the source keeps the value
     * cloned from the cell's own format.
     */
    private static void copyAttr(boolean fetch, CellProperties newCell, Cell cell, int attrId)
    {
        Object attrVal = fetch ? cell.fetchCellAttr(attrId) : cell.getDirectCellAttr(attrId);
        if (attrVal != null) newCell.setLocal(attrId, attrVal);
    }
    
    /**
     * Slots before the row's start offset and from its last cell's end onward become padding. For
     * example, a row starting at grid index 1 in a 4-column grid gets an empty slot 0.
     */
    private void fillRowPadding(RowInfo row)
    {
        int gridPos = getRowStart(row.getRow());
        int startOffset = this.cellGrid.indexOfKey(gridPos);

        for (int c = 0; c < startOffset; c++)
            row.getCells()[c] = CellInfo.createEmpty();

        gridPos = getCellOffset(row.getRow(), row.getRow().getCells().getCount());
        int endOffset = this.cellGrid.indexOfKey(gridPos);

        for (int c = endOffset; c < this.getColumnCount(); c++)
            row.getCells()[c] = CellInfo.createEmpty();
        
        if (startOffset > 0 || endOffset < this.getColumnCount())
            this.hasIrregularSpan = true;
    }

    /**
     * Scans each row right to left, so a run of PREVIOUS slots is counted before the slot that
     * owns it is reached. That slot then gets the run's total span and width. For example, FIRST,
     * PREVIOUS, PREVIOUS in columns 0 to 2 gives column 0 span 3 and width offset(3) - offset(0).
     */
    private void computeHorizontalMerges()
    {
        for (int r = 0; r < this.rowInfos.size(); r++)
        {
            RowInfo row = this.rowInfos.get(r);
            
            int mergeCount = 1;

            for (int c = this.getColumnCount() - 1; c >= 0; c--)
            {
                CellInfo cell = row.getCells()[c];

                switch (cell.getFormat().getHorizontalMerge())
                {
                    case CellMerge.NONE:
                    case CellMerge.FIRST:
                        cell.getFormat().setWidth(this.getSpanWidth(c, mergeCount));
                        cell.setHorizontalSpan(mergeCount);
                        mergeCount = 1;
                        break;
                    case CellMerge.PREVIOUS:
                        mergeCount++;
                        break;
                    // Any merge value other than the three handled cases stops the layout with an
                    // exception.
                    default:
                    throw new IllegalStateException("Unknown CellMerge type.");
                }
            }
        }
    }
        
    /**
     * Uses the same counting bottom to top in each column. Each PREVIOUS slot adds to the count,
     * and the next NONE or FIRST slot above takes the count as its vertical span. PREVIOUS slots
     * keep span 1.
     */
    private void computeVerticalMerges()
    {
        for (int c = 0; c < this.getColumnCount(); c++)
        {
            int mergeCount = 1;

            for (int r = this.rowInfos.size() - 1; r >= 0; r--)
            {
                RowInfo row = this.rowInfos.get(r);
                CellInfo cell = row.getCells()[c];
    
                switch (cell.getFormat().getVerticalMerge())
                {
                    case CellMerge.NONE:
                    case CellMerge.FIRST:
                        cell.setVerticalSpan(mergeCount);
                        mergeCount = 1;
                        break;
                    case CellMerge.PREVIOUS:
                        mergeCount++;
                        break;
                    default:
                        throw new IllegalStateException("Unknown CellMerge type.");
                }
            }

        }
    }
    
    /**
     * Visits only the padding slots at each end of a row; each loop stops at the first slot that
     * holds a real cell.
     */
    private void applyBorders()
    {
        this.getColumnCount();
            
        for (int r = 0; r < this.rowInfos.size(); r++)
        {
            RowInfo row = this.rowInfos.get(r);

            // Walk the padding cells in from both ends of the row.
            for (int c = 0; applyCellBorders(row.getCells()[c], r, c); c++);
                
            for (int c = this.getColumnCount() - 1; applyCellBorders(row.getCells()[c], r, c); c--);
        }
    }

    private boolean applyCellBorders(CellInfo cell, int row, int column)
    {
        // Only padding cells get edge borders; returns whether the cell was padding.
        boolean isPadding = cell.isPadding();
        if (!isPadding) return isPadding;

        var cf = cell.getFormat();

        boolean isFirstLine = row == 0;
        boolean isLastLine = row == this.rowInfos.size() - 1;

        // Copies the slot above's attribute 3130 into this slot's 3110, and the slot below's 3110
        // into 3130. A copied value counts as a merge on that side.
        boolean isMergedTop = !isFirstLine && copyAttrIfPresent(cf, 3110, this.rowInfos.get(row - 1).getCells()[column].getFormat(), 3130);
        boolean isMergedBottom = !isLastLine && copyAttrIfPresent(cf, 3130, this.rowInfos.get(row + 1).getCells()[column].getFormat(), 3110);

        // Outer sides use the matching edge flag. Inner sides need the inside flag and no value
        // copied from the neighbour.
        if (this.border != null)
        {
            boolean setTopBorder = (isFirstLine && this.applyTopEdge) || (!isFirstLine && this.applyInsideEdgeY && !isMergedTop);
            boolean setBottomBorder = (isLastLine && this.applyBottomEdge) || (!isLastLine && this.applyInsideEdgeY && !isMergedBottom);

            if (setTopBorder) cf.setTopBorder(this.border);
            if (setBottomBorder) cf.setBottomBorder(this.border);

            boolean isFirstColumn = column == 0;
            boolean isLastColumn = column == getColumnCount() - 1;

            boolean isMergedLeft = !isFirstColumn && copyAttrIfPresent(cf, 3120, this.rowInfos.get(row).getCells()[column - 1].getFormat(), 3140);
            boolean isMergedRight = !isLastColumn && copyAttrIfPresent(cf, 3140, this.rowInfos.get(row).getCells()[column + 1].getFormat(), 3120);

            boolean setLeftBorder = (isFirstColumn && this.applyLeftEdge) || (!isFirstColumn && this.applyInsideEdgeX && !isMergedLeft);
            boolean setRightBorder = (isLastColumn && this.applyRightEdge) || (!isLastColumn && this.applyInsideEdgeX && !isMergedRight);

            if(setLeftBorder) cf.setLeftBorder(this.border);
            if(setRightBorder) cf.setRightBorder(this.border);
        }

        return isPadding;
    }

    private static boolean copyAttrIfPresent(CellProperties newCell, int newCellId, CellProperties refCell, int refCellId)
    {
        Object src = refCell.get(refCellId);
        boolean present = src != null;
        
        if(present) newCell.setLocal(newCellId, src);

        return present;
    }

    final boolean hasIrregularSpanFlag() { return this.hasIrregularSpan; }

    final boolean hasUnmergedRowFlag() { return this.hasUnmergedRow; }

    /**
     * The order matters. Heights and remaining spans both read the run counts, and remaining spans
     * also need the vertical spans from computeVerticalMerges.
     */
    private void computeRowLayout()
    {
        this.computeVerticalMergeRuns();
        this.computeHeights();
        this.computeRowSpans();
    }

    /**
     * A row counts as continued only if every slot has vertical merge PREVIOUS. The count is
     * cumulative, so rows A, B(continued), C(continued), D get counts 0, 1, 2, 2.
     */
    private void computeVerticalMergeRuns()
    {
        int runCount = 0;

        for (var row : this.rowInfos)
        {
            boolean isMergedDown = true;
            for (CellInfo cell : row.getCells())
            {
                if (cell.getFormat().getVerticalMerge() != CellMerge.PREVIOUS)
                {
                    isMergedDown = false;
                    break;
                }
            }

            if(isMergedDown) runCount++;

            row.setVMergeContinued(isMergedDown);
            row.setMergeRunCount(runCount);
        }
    }

    
    /**
     * Adds the heights of consecutive continued rows to the row that leads them. A lead row of 20
     * followed by continued rows of 15 and 10 gets an adjustment of 45. At least one row is
     * needed, since get(0) is read first.
     */
    private void computeHeights()
    {
        double mergedHeight = 0;
        RowInfo lastLead = this.rowInfos.get(0);
        
        for (var row : this.rowInfos)
        {
            if(row.isVMergeContinued())
                mergedHeight += getRowHeight(row.getRow());
            else
            {
                if (mergedHeight > 0f)
                    lastLead.setHeightAdjustment(mergedHeight + getRowHeight(lastLead.getRow()));

                lastLead = row;
                mergedHeight = 0;
            }
        }

        // Applies the total for a run that reaches the last row.
        if (mergedHeight > 0f) lastLead.setHeightAdjustment(mergedHeight + getRowHeight(lastLead.getRow()));
    }

    /**
     * For a slot spanning several rows, subtracts the fully continued rows inside the span. A span
     * of 3 running from run count 0 to an end row with count 2 leaves a remaining span of 1.
     */
    private void computeRowSpans()
    {
        for (int i = 0; i < this.rowInfos.size(); i++)
        {
            var row = this.rowInfos.get(i);

            for (CellInfo cell : row.getCells())
            {
                boolean isMergedDown = cell.getVerticalSpan() > 1;
                if (isMergedDown)
                {
                    RowInfo endRow = this.rowInfos.get(i + cell.getVerticalSpan() - 1);
                    int runDelta = endRow.getMergeRunCount() - row.getMergeRunCount();
                    cell.setRemainingRowSpan(cell.getVerticalSpan() - runDelta);
                }
            }
        }
    }

    /**
     * Takes the larger of the row format height and a height from the first paragraph's break font
     * metrics divided by 1000. Without a first cell or paragraph, only the format height counts.
     */
    private static double getRowHeight(Row row)
    {
        double height = 0f;
        if (row.getFirstCell() != null && row.getFirstCell().getFirstParagraph() != null)
        {
            var font = row.getFirstCell().getFirstParagraph().getParagraphBreakFont();
            var scaledFont = row.getDocument().getCustomProperties().createGlyphs(font.getName(), (float)font.getSize(), 0);
            height = (scaledFont.getLeadingPixels() + scaledFont.getRoundedAscent() + scaledFont.getRoundedDescent()) / 1000f;
        }

        return Math.max(row.getRowFormat().getHeight(), height);
    }

    /**
     * A row's start offset is its left offset plus the parent table's computed outer width.
     */
    private static int getRowStart(Row row)
    {
        var props = row.getRowProperties();
        int parentWidth = row.getParentTable().computeOuterWidth();
        return props.getLeftOffset() + parentWidth;
    }

    /**
     * Returns the row start plus the widths of the first columnCount cells; passing the cell count
     * gives the row's end offset.
     */
    private static int getCellOffset(Row row, int columnCount)
    {
        int ofs = getRowStart(row);

        var cells = row.getCells();
        for (int i = 0; i < columnCount; i++)
            ofs += cells.get(i).getCellAttributes().getWidth();

        return ofs;
    }
    
    /**
     * Returns the cell whose left edge is exactly at cellX. Returns null if no cell starts there
     * or cellX lies before the row start.
     */
    private static Cell findCellAt(Row row, int cellX)
    {
        int startX = getRowStart(row);

        if (startX <= cellX)
        {
            for (Cell cell : row.getCells())
            {
                if (startX == cellX) return cell;

                CellProperties cf = cell.getCellAttributes();
                startX += cf.getWidth();
            }
        }

        return null;
    }

    /**
     * A row is a heading only if every earlier row was a heading too and its own test passes, so
     * headings form a leading block. Breaks are marked before the first row, at the switch from
     * heading to body, and after the last row whenever any heading exists.
     */
    private void markHeadings()
    {
        boolean headingSection = false;
        RowInfo lastRow = null;

        for (var row : this.rowInfos)
        {
            row.setHeading((lastRow == null || lastRow.isHeading()) && isHeadingRow(row.getRow()));
            if (row.isHeading()) headingSection = true;

            if (headingSection)
            {
                if (lastRow == null)
                    row.markHeadingBreakBefore(true);
                else if (lastRow.isHeading() != row.isHeading())
                {
                    lastRow.markHeadingBreakAfter(true);
                    row.markHeadingBreakBefore(true);
                }
            }

            lastRow = row;
        }
            
        if (lastRow != null && headingSection) lastRow.markHeadingBreakAfter(true);
    }

    private static boolean isHeadingRow(Row row)
    {
        boolean headingFormat = row.getRowProperties().getHeadingFormat();

        // A row continuing a vertical merge from a heading row counts as heading too.
        if (!headingFormat && row.getPreviousCompositeNode() != null)
        {
            Row previousRow = (Row)row.getPreviousCompositeNode();
            boolean previousHeadingFormat = previousRow.getRowProperties().getHeadingFormat();
            if (previousHeadingFormat)
                for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell)cell.getNextCompositeNode())
                    if (cell.getCellAttributes().getVerticalMerge() == CellMerge.PREVIOUS)
                    {
                        headingFormat = true;
                        break;
                    }
        }

        return headingFormat;
    }

    private Table table;
    private Border border;
    private boolean applyLeftEdge;
    private boolean applyRightEdge;
    private boolean applyTopEdge;
    private boolean applyBottomEdge;
    private boolean applyInsideEdgeX;
    private boolean applyInsideEdgeY;

    private boolean skipMergedCells;

    /**
     * Keys are grid boundary offsets; the stored values are always null.
     */
    private IntKeyMap<Object> cellGrid = new IntKeyMap<>();
    private ArrayList<RowInfo> rowInfos = new ArrayList<>();
    
    /**
     * Cursor positions used by the row and cell navigation methods.
     */
    private int rowIndex;
    private int cellIndex;
    private boolean hasUnmergedRow;
    private boolean hasIrregularSpan;

    private boolean useFetchedAttrs;
    private boolean unusedFlag;
    private boolean useFetchedAttrsY;
}
