/*
 * Computes the width of each column of a table grid from per-row cell layouts. Each row's leading
 * span, its cells and its trailing span are mapped onto a growing column list: one-column cells
 * update their column at once, and wider spans are queued under their last column. The passes in
 * resolve then run in a fixed order over shared state (the column list, the span queues and a
 * summary column). They turn spans into minimum and fixed widths, drop columns matched by a
 * distribution pass, widen columns under wide cells, and record each row's trailing span.
 * calculate finishes by writing each row grid's trailing span and width onto the matching table
 * row.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.IntList2;
import tika.words.internal.MathUtil;
import java.util.ArrayList;

/**
 * Each instance serves a single calculate call, since the constructor is private and the state is
 * built up pass by pass.
 */
final class GridWidthResolver
{

    private GridWidthResolver(IntList2 gridWidths, boolean autofit, boolean percentBased)
    {
        fGridWidths = gridWidths;
        fColumns = new WidthList();
        fAutofit = autofit;
        fPercentBased = percentBased;
    }

    /**
     * Row grids are matched in order with the table's rows that have cells, so their order must
     * follow the table's row order.
     */
    static WidthList calculate(Table table, ArrayList<RowGrid> rowGrids, IntList2 gridWidths, int availableWidth, boolean autofit, boolean percentBased)
    {
        GridWidthResolver resolver = new GridWidthResolver(gridWidths, autofit, percentBased);
        resolver.resolve(rowGrids, availableWidth);
        applyColumnWidths(table, rowGrids);
        return resolver.fColumns;
    }

    private static void applyColumnWidths(Table table, ArrayList<RowGrid> rowGrids)
    {
        NodeCollection rows = table.getRows();
        int rowIndex = 0;
        for(RowGrid rowGrid : rowGrids)
        {
            Row row;
            // Rows with no cells are skipped, and rowIndex carries over between grids, so each
            // grid binds to the next row that has at least one cell.
            for(row = (Row)rows.get(rowIndex++); row.getCells().getCount() == 0; row = (Row)rows.get(rowIndex++));
            // Stores the row's trailing span count and preferred width as a CellWidthKey row
            // property after all passes have settled them.
            row.getRowProps().setProperty(5110, new CellWidthKey(rowGrid.getEndWidth().getSpan(), rowGrid.getEndWidth().getPreferredWidth()));
        }

    }

    /**
     * The order matters: computeMinWidths reads the span queues filled by spreadSpans. widenSpans
     * works on content widths floored by applyMinimumWidths. distributeAutoWidths reads the
     * summary taken after widening. finalizeWidths uses the column count left after the final
     * removal.
     */
    private void resolve(ArrayList<RowGrid> rowGrids, int availableWidth)
    {
        spreadSpans(rowGrids);
        computeMinWidths();
        distributeCells(rowGrids, false);
        applyMinimumWidths(rowGrids);
        widenSpans(rowGrids);
        distributeAutoWidths(availableWidth);
        distributeCells(rowGrids, true);
        finalizeWidths(rowGrids);
    }

    private void spreadSpans(ArrayList<RowGrid> rowGrids)
    {
        boolean includeEmptyRows = true;
        for(RowGrid rowGrid : rowGrids)
        {
            handleLeadingCell(rowGrid);
            int column = rowGrid.getStartWidth().getSpan();
            int targetGrid = rowGrid.getGridColumns();
            // The deficit is taken before this row's cells add columns, so it counts the grid
            // columns the row claims beyond the columns that existed before it.
            int deficit = targetGrid - fColumns.getCount();
            for(CellLayout cell : rowGrid.getCells())
            {
                applySpan(column, cell, true);
                column += cell.getSpan();
            }

            // includeEmptyRows is updated only after this check, so the check reflects earlier
            // rows: it runs only once some earlier row had cells, and only for deficits above one
            // column.
            if(!includeEmptyRows && deficit > 1)
                fitLeadingSpan(deficit, rowGrid);
            includeEmptyRows = includeEmptyRows && rowGrid.getCells().size() == 0;
            if(!includeEmptyRows)
                fColumns.getCount();
        }

        // Trailing spans are handled only after every row, because they depend on the final column
        // count.
        spanningCells(rowGrids);
    }

    /**
     * Queues a span cell over the last deficit columns, with a width taken from the grid widths.
     * The span is created when the grid widths cover every column, or else when the row's trailing
     * width is auto and autofit is off.
     */
    private void fitLeadingSpan(int deficit, RowGrid rowGrid)
    {
        int column = fColumns.getCount() - deficit;
        int encodedWidth = sumGridWidths(column, deficit);
        boolean missingGrid = fGridWidths == null || fColumns.getCount() < fGridWidths.getCount();
        boolean spanOnly = !rowGrid.getEndWidth().getPreferredWidth().isAuto();
        boolean createSpan = !missingGrid || (!spanOnly && !fAutofit);
        if(createSpan)
            addColumnSpan(column, deficit, encodedWidth);
    }

    /**
     * Grows the column list to reach the span's end. For example, column 3 with span 2 and 4
     * columns gives columnsNeeded = 1. Leading spans pass inferMinWidth false, so even a
     * one-column leading span is queued instead of updating its column directly.
     */
    private void applySpan(int columnIndex, CellLayout cell, boolean inferMinWidth)
    {
        int columnsNeeded = (columnIndex + cell.getSpan()) - fColumns.getCount();
        ensureColumns(Math.max(0, columnsNeeded));
        boolean simpleSpan = inferMinWidth && cell.getSpan() == 1;
        if(simpleSpan)
            applySingleColumn(cell, columnIndex);
        else
        {
            addSpanCell(columnIndex, cell);
            finishSpan(columnIndex, cell.getSpan());
        }
    }

    /**
     * Only match type 2 on the span's last column is lowered to 1; columns of any other type are
     * left as they are.
     */
    private void finishSpan(int columnIndex, int span)
    {
        int lastColumn = (columnIndex + span) - 1;
        WidthSpec column = fColumns.getColumn(lastColumn);
        if(column.getMatchType() == 2)
            column.setMatchType(1);
    }

    private void addColumnSpan(int columnIndex, int span, int encodedWidth)
    {
        int columnsNeeded = (columnIndex + span) - fColumns.getCount();
        // A zero or negative count adds nothing, because ensureColumns loops only while its count
        // is positive.
        ensureColumns(columnsNeeded);
        PreferredWidth preferredWidth = PreferredWidth.fromRawPoints(encodedWidth);
        addSpanCell(columnIndex, new CellLayout(span, preferredWidth, 0));
    }

    /**
     * Each new column gets a null slot in fSpanCells, keeping both lists the same length so
     * addSpanCell can set a slot by column index.
     */
    private void ensureColumns(int additionalColumns)
    {
        for(int index = additionalColumns; index > 0; index--)
        {
            fColumns.addColumn(WidthSpec.create());
            CollectionUtil.add(fSpanCells, null);
        }

    }

    /**
     * The cell's column is marked match type 0 and its content width is raised to the cell's.
     * Preferred type 1 takes a width from the grid as the minimum (and rewrites the cell's
     * preferred width), type 2 raises the fixed width and type 3 raises the minimum width. Any
     * other type throws.
     */
    private void applySingleColumn(CellLayout cell, int columnIndex)
    {
        cell.getSpan();
        if(cell.getSpan() != 1)
            return;
        WidthSpec column = fColumns.getColumn(columnIndex);
        column.setMatchType(0);
        column.getContentWidths().setMinContentWidth(Math.max(column.getContentWidths().getMinContentWidth(), cell.getMinContentWidth()));
        switch(cell.getPreferredWidth().getType())
        {
        case 1:
            int widthLimit = fixWidthFromGrid(columnIndex, cell);
            column.setMinWidth(Math.max(column.getMinWidth(), widthLimit));
            break;

        case 2:
            column.setFixedWidth(Math.max(column.getFixedWidth(), cell.getPreferredWidth().getRawValue()));
            break;

        case 3:
            column.setMinWidth(Math.max(column.getMinWidth(), cell.getPreferredWidth().getRawValue()));
            break;

        default:
            throw new IllegalStateException("Unexpected cell width type.");
        }
    }

    /**
     * Sums grid widths from columnIndex over at most span columns and adds 360 for each column
     * past the end of the grid. For example, grid [1000, 2000], index 1 and span 3 give 2000 + 360
     * * 2 = 2720. A null grid gives 360 * span.
     */
    private int sumGridWidths(int columnIndex, int span)
    {
        int defaultSpanSize = 360;
        int covered = 0;
        int total = 0;
        
        if(fGridWidths != null)
        {
            for(int index = columnIndex; index < fGridWidths.getCount() && total < span; total++)
            {
                covered += fGridWidths.get(index);
                index++;
            }

        }
        
        int fallbackWidth;
        return fallbackWidth = covered + defaultSpanSize * (span - total);
    }

    /**
     * Spans are keyed by their last column so that computeMinWidths, walking left to right,
     * reaches a span only after every earlier column it covers has been sized.
     */
    private void addSpanCell(int columnIndex, CellLayout cell)
    {
        int targetColumn = (columnIndex + cell.getSpan()) - 1;
        ArrayList<CellLayout> cells;
        if((cells = (ArrayList<CellLayout>)fSpanCells.get(targetColumn)) == null)
        {
            cells = new ArrayList<CellLayout>();
            fSpanCells.set(targetColumn, cells);
        }
        CollectionUtil.add(cells, cell);
    }

    private void spanningCells(ArrayList<RowGrid> rowGrids)
    {
        // Checked once, from the fixed widths set while rows were spread, before any trailing span
        // is queued.
        boolean hasFixedWidths = fColumns.sumFixedWidths(0, fColumns.getCount()) > 0;
        for(RowGrid rowGrid : rowGrids)
        {
            if(rowGrid.getEndWidth().getPreferredWidth().isPercent())
                throw new LayoutStateException("Grid after in pct is not supported.");
            CellLayout endWidth = rowGrid.getEndWidth();
            // Trailing span = final column count minus the columns the row itself occupies, which
            // is zero or negative when the row reaches the last column.
            endWidth.setSpan(fColumns.getCount() - rowGrid.getGridColumns());
            if(rowGrid.getEndWidth().getSpan() > 0)
            {
                // A trailing width of zero is replaced by the width derived from the grid over the
                // trailing columns.
                if(rowGrid.getEndWidth().getPreferredWidth().getRawValue() == 0)
                {
                    int width = sumGridWidths(rowGrid.getGridColumns(), rowGrid.getEndWidth().getSpan());
                    rowGrid.getEndWidth().setPreferredWidth(PreferredWidth.fromRawPoints(width));
                }
                // When any column already has a fixed width, the column list's type is set to 2
                // and the trailing span is not queued, so it adds no minimum width.
                if(hasFixedWidths)
                {
                    fColumns.setType(2);
                    continue;
                }
                addSpanCell(rowGrid.getGridColumns(), rowGrid.getEndWidth());
                fColumns.getColumn(fColumns.getCount() - 1).getMatchType();
            }
        }

    }

    /**
     * A percent leading width throws, and a zero span does nothing. If no columns exist yet, the
     * leading span creates them.
     */
    private void handleLeadingCell(RowGrid rowGrid)
    {
        if(rowGrid.getStartWidth().getPreferredWidth().isPercent())
            throw new LayoutStateException("Grid before in pct is not supported.");
        rowGrid.getStartWidth().getPreferredWidth().getRawValue();
        if(rowGrid.getStartWidth().getSpan() == 0)
            return;
        if(fColumns.getCount() == 0)
        {
            fColumns.getCount();
            applySpan(0, rowGrid.getStartWidth(), false);
            return;
        }
        // When the leading span is wider than the existing columns, it is cleared to auto with
        // span 0. The first cell takes the full column count and the last cell absorbs the
        // overflow. For example, 2 columns, leading span 3 and first cell span 1 give first span 2
        // and overflow 3 + 1 - 2 = 2 added to the last cell; with a single cell, both changes land
        // on it.
        if(fColumns.getCount() < rowGrid.getStartWidth().getSpan())
        {
            int startSpan = rowGrid.getStartWidth().getSpan();
            rowGrid.getStartWidth().setSpan(0);
            rowGrid.getStartWidth().setPreferredWidth(PreferredWidth.AUTO);
            if(rowGrid.getCells().size() > 0)
            {
                CellLayout firstCell = (CellLayout)rowGrid.getCells().get(0);
                int firstSpan = firstCell.getSpan();
                firstCell.setSpan(fColumns.getCount());
                int overflow = startSpan + firstSpan - fColumns.getCount();
                CellLayout lastCell = (CellLayout)rowGrid.getCells().get(rowGrid.getCells().size() - 1);
                lastCell.setSpan(lastCell.getSpan() + overflow);
            }
            return;
        }
        addSpanCell(0, rowGrid.getStartWidth());
        finishSpan(0, rowGrid.getStartWidth().getSpan());
    }

    /**
     * Walks the columns left to right with prefix sums of min and fixed widths. Each span ending
     * at a column gives that column whatever the span's width exceeds the widths already held by
     * its earlier columns. For example, if a span over columns 1 to 2 needs 2000 and column 1 has
     * min width 800, column 2 gets min width at least 1200.
     */
    private void computeMinWidths()
    {
        // Running totals of the widths of the columns before each index.
        int[] minOffsets = new int[fColumns.getCount() + 1];
        int[] fixedOffsets = new int[fColumns.getCount() + 1];
        for(int index = 0; index < fColumns.getCount(); index++)
        {
            int minOffset = minOffsets[index];
            int fixedOffset = fixedOffsets[index];
            WidthSpec column = fColumns.getColumn(index);
            ArrayList<CellLayout> cells;
            if((cells = fSpanCells.get(index)) != null)
            {
                for(CellLayout cell : cells)
                {
                    // The first covered column, from the span's last column index and its length.
                    int firstColumn = index - cell.getSpan() + 1;
                    if(!cell.getPreferredWidth().isPercent())
                    {
                        // A non-percent span uses its absolute width if it has one, or else the
                        // width derived from the grid, measured against min widths.
                        int width = remainingSpanWidth(minOffsets, minOffset, fixedOffset, firstColumn,
                                cell.getPreferredWidth().isAbsolute() ? cell.getPreferredWidth().getAbsoluteValue() : fixWidthFromGrid(firstColumn, cell));
                        column.setMinWidth(Math.max(column.getMinWidth(), width));
                        continue;
                    }
                    cell.getPreferredWidth().isPercent();
                    // A percent span is measured against fixed widths with its raw value and
                    // raises the fixed width instead.
                    int width = remainingSpanWidth(fixedOffsets, fixedOffset, minOffset, firstColumn, cell.getPreferredWidth().getRawValue());
                    column.setFixedWidth(Math.max(column.getFixedWidth(), width));
                }
            }
            // The prefix sums are updated only after every span ending here has raised this
            // column's widths.
            minOffsets[index + 1] = minOffset + column.getMinWidth();
            fixedOffsets[index + 1] = fixedOffset + column.getFixedWidth();
        }
    }

    /**
     * Returns width minus the offsets recorded from firstColumn up to the current column. The
     * result can be negative, which the callers' Math.max ignores. If the other kind of offset is
     * already positive, the column list's type is set to 2.
     */
    private int remainingSpanWidth(int[] offsets, int offset, int otherOffset, int firstColumn, int width)
    {
        if(otherOffset > 0)
            fColumns.setType(2);
        int remaining;
        return remaining = width - (offset - offsets[firstColumn]);
    }

    /**
     * Rewrites the cell's preferred width to the derived raw points, so later reads of the cell
     * see a concrete width.
     */
    private int fixWidthFromGrid(int columnIndex, CellLayout cell)
    {
        cell.getPreferredWidth().isAuto();
        int width = sumGridWidths(columnIndex, cell.getSpan());
        cell.setPreferredWidth(PreferredWidth.fromRawPoints(width));
        return width;
    }

    /**
     * Records the summary column, then spreads the remaining width over auto columns in proportion
     * to their min content width. For example, remaining 3000 with auto contents 100 and 200 gives
     * shares of 1000 and 2000. The share becomes the fixed width when the summary has one, and the
     * min width otherwise.
     */
    private void distributeAutoWidths(int availableWidth)
    {
        lastColumn = fColumns.getSummary();
        int remaining;
        if((remaining = remainingWidth(availableWidth)) <= 0)
            return;
        int autoContentTotal = 0;
        for(int index = 0; index < fColumns.getCount(); index++)
        {
            WidthSpec column = fColumns.getColumn(index);
            column.getMatchType();
            if(column.isAuto())
                autoContentTotal += column.getContentWidths().getMinContentWidth();
        }

        if(autoContentTotal == 0)
            return;
        // Nothing is spread when the summary has both a fixed width and a min width.
        if(lastColumn.getFixedWidth() > 0 && lastColumn.getMinWidth() > 0)
            return;
        for(int index = 0; index < fColumns.getCount(); index++)
        {
            WidthSpec column = fColumns.getColumn(index);
            if(column.isAuto())
            {
                int widthShare = MathUtil.divide(column.getContentWidths().getMinContentWidth() * remaining, autoContentTotal);
                if(lastColumn.hasFixedWidth())
                    column.setFixedWidth(widthShare);
                else
                    column.setMinWidth(widthShare);
            }
        }

    }

    /**
     * Columns that match this pass shrink each cell's span, and the row's grid column count is
     * reset to the sum of the reduced spans. The column position advances by the span read before
     * reduction, because matching columns are removed only after all rows.
     */
    private void distributeCells(ArrayList<RowGrid> rowGrids, boolean finalPass)
    {
        for(RowGrid rowGrid : rowGrids)
        {
            int column = rowGrid.getStartWidth().getSpan();
            if(rowGrid.getStartWidth().getSpan() > 0)
                distributeSpan(rowGrid.getStartWidth(), 0, finalPass);
            // Read after distributeSpan, so this is the leading span already reduced for matching
            // columns.
            int width = rowGrid.getStartWidth().getSpan();
            for(CellLayout cell : rowGrid.getCells())
            {
                int span = cell.getSpan();
                distributeSpan(cell, column, finalPass);
                width += cell.getSpan();
                cell.getSpan();
                column += span;
            }

            distributeSpan(rowGrid.getEndWidth(), column, finalPass);
            rowGrid.setGridColumns(width);
        }

        fColumns.removeMatching(finalPass);
    }

    /**
     * Each matching column within the original span removes one from the cell's span. In the final
     * pass, a cell wider than the remaining columns' content scales each of them by the cell's
     * content over their sum. For example, 300 and 100 under a cell of 800 become 600 and 200. A
     * zero sum throws.
     */
    private void distributeSpan(CellLayout cell, int startColumn, boolean finalPass)
    {
        int span = cell.getSpan();
        int assignedWidth = 0;
        for(int index = 0; index < span; index++)
        {
            WidthSpec column = fColumns.getColumn(index + startColumn);
            if(column.matches(finalPass))
                cell.setSpan(cell.getSpan() - 1);
            else
                assignedWidth += column.getContentWidths().getMinContentWidth();
        }

        if(assignedWidth < cell.getMinContentWidth() && finalPass)
        {
            if(assignedWidth <= 0)
                throw new LayoutStateException("Unexpected situation during wide cell minimum distribution.");
            for(int index = 0; index < span; index++)
            {
                WidthSpec column = fColumns.getColumn(index + startColumn);
                if(!column.matches(finalPass))
                {
                    column.getContentWidths().setMinContentWidth(MathUtil.divide(column.getContentWidths().getMinContentWidth() * cell.getMinContentWidth(), assignedWidth));
                }
            }

        }
    }

    /**
     * A floor of 1 keeps proportional splits away from zero content totals. One-column cells then
     * raise their column's content width and set its match type to 0.
     */
    private void applyMinimumWidths(ArrayList<RowGrid> rowGrids)
    {
        for(int index = 0; index < fColumns.getCount(); index++)
        {
            ColumnSize contentWidths = fColumns.getColumn(index).getContentWidths();
            contentWidths.setMinContentWidth(Math.max(contentWidths.getMinContentWidth(), 1));
        }

        for(RowGrid rowGrid : rowGrids)
        {
            int column = rowGrid.getStartWidth().getSpan();
            for(CellLayout cell : rowGrid.getCells())
            {
                if(cell.getSpan() == 1)
                {
                    WidthSpec widthSpec = fColumns.getColumn(column);
                    if(widthSpec.getContentWidths().getMinContentWidth() < cell.getMinContentWidth())
                        widthSpec.getContentWidths().setMinContentWidth(cell.getMinContentWidth());
                    widthSpec.setMatchType(0);
                }
                column += cell.getSpan();
            }

        }

    }

    /**
     * Recomputes the trailing span after column removal and sets its width to the sum of those
     * columns' widths. A nonpositive sum invalidates the column list, and rows that reach the last
     * column get span 0 and width 0.
     */
    private void finalizeWidths(ArrayList<RowGrid> rowGrids)
    {
        for(RowGrid rowGrid : rowGrids)
        {
            int trailingColumns = fColumns.getCount() - rowGrid.getGridColumns();
            int trailingWidth = 0;
            if(trailingColumns > 0)
            {
                if((trailingWidth = fColumns.sumWidths(rowGrid.getGridColumns(), trailingColumns)) <= 0)
                    fColumns.invalidate();
            }
            rowGrid.getEndWidth().setSpan(Math.max(0, trailingColumns));
            rowGrid.getEndWidth().setPreferredWidth(PreferredWidth.fromRawPoints(trailingWidth));
        }

    }

    /**
     * Only cells spanning more than one column are widened, and positions start after the leading
     * span.
     */
    private void widenSpans(ArrayList<RowGrid> rowGrids)
    {
        for(RowGrid rowGrid : rowGrids)
        {
            int column = rowGrid.getStartWidth().getSpan();
            for(CellLayout cell : rowGrid.getCells())
            {
                if(cell.getSpan() > 1)
                    widenSpanCell(cell, column);
                column += cell.getSpan();
            }

        }

    }

    /**
     * Sums the covered columns with content floored at minCellWidth. A cell that fits in the
     * summed content needs nothing. If it fits in the summed min widths, TableGrid.distributeWidth
     * spreads the gap; otherwise percent widening or distributeExtra adds the extra.
     */
    private void widenSpanCell(CellLayout cell, int startColumn)
    {
        int sumMinContent = 0;
        int sumMinWidth = 0;
        int sumContentAverage = 0;
        int fixedTotal = 0;
        int percentTotal = 0;
        int autoMax = 0;
        int minCellWidth = minCellWidth();
        for(int index = 0; index < cell.getSpan(); index++)
        {
            WidthSpec column = fColumns.getColumn(index + startColumn);
            int adjustedContentWidth = Math.max(column.getContentWidths().getMinContentWidth(), minCellWidth);
            sumMinContent += adjustedContentWidth;
            sumMinWidth += Math.max(adjustedContentWidth, column.getMinWidth());
            // A column whose min width exceeds its content counts the midpoint; for example,
            // content 100 and min width 300 count as 200.
            if(adjustedContentWidth < column.getMinWidth())
                sumContentAverage += MathUtil.divide(adjustedContentWidth + column.getMinWidth(), 2);
            else
                sumContentAverage += adjustedContentWidth;
            percentTotal += column.getEffectiveMinWidth();
            if(column.hasFixedWidth())
            {
                fixedTotal += column.getFixedWidth();
                continue;
            }
            if(column.getMinWidth() == 0)
                autoMax = Math.max(autoMax, column.getContentWidths().getMinContentWidth());
        }

        if(cell.getMinContentWidth() <= sumMinContent)
            return;
        // The fixed total is capped at 5000 before it is used as the base of percent shares.
        if(fixedTotal > 5000)
            fixedTotal = 5000;
        // Percent widening is chosen only when no column has a fixed width and the largest content
        // among columns with neither fixed nor min width is 1 or 2.
        boolean usePercentDistribution = autoMax > 0 && autoMax <= 2 && fixedTotal == 0;
        if(cell.getMinContentWidth() <= sumMinWidth)
        {
            TableGrid.distributeWidth(fColumns, startColumn, cell.getSpan(), sumMinWidth - sumMinContent, sumMinContent, cell.getMinContentWidth(), true, true);
        } else
        {
            if(usePercentDistribution)
            {
                widenByPercent(cell, startColumn, percentTotal);
                return;
            }
            distributeExtra(cell, startColumn, sumMinContent, sumMinWidth, sumContentAverage, fixedTotal);
        }
    }

    /**
     * Each column takes the cell's content times its effective min width over percentTotal, kept
     * only when larger than its current content. A nonpositive total changes nothing.
     */
    private void widenByPercent(CellLayout cell, int startColumn, int percentTotal)
    {
        if(percentTotal <= 0)
            return;
        for(int index = 0; index < cell.getSpan(); index++)
        {
            WidthSpec column = fColumns.getColumn(index + startColumn);
            column.hasFixedWidth();
            int widthShare = MathUtil.divide(column.getEffectiveMinWidth() * cell.getMinContentWidth(), percentTotal);
            if(!column.isAuto())
                column.getContentWidths().getMinContentWidth();
            column.getContentWidths().setMinContentWidth(Math.max(column.getContentWidths().getMinContentWidth(), widthShare));
        }

    }

    /**
     * Picks a strategy per column: a percent cell uses allocateWidth with a running total, a
     * percent-based table uses computeShare, and otherwise the list's type is set to 2 and each
     * column takes a share of the cell's content weighted by its midpoint-adjusted content over
     * sumContentAverage.
     */
    private void distributeExtra(CellLayout cell, int startColumn, int sumMinContent, int sumMinWidth, int sumContentAverage, int fixedTotal)
    {
        int percentUsed = 0;
        for(int index = 0; index < cell.getSpan(); index++)
        {
            WidthSpec column = fColumns.getColumn(index + startColumn);
            if(cell.getPreferredWidth().isPercent())
                percentUsed = allocateWidth(column, percentUsed, cell.getMinContentWidth(), fixedTotal);
            else
            if(fPercentBased)
            {
                int adjustedContentWidth = Math.max(column.getContentWidths().getMinContentWidth(), minCellWidth());
                int adjustedMinWidth = Math.max(adjustedContentWidth, column.getMinWidth());
                int widthShare = computeShare(cell.getMinContentWidth(), sumMinContent, sumMinWidth, adjustedContentWidth, adjustedMinWidth);
                column.getContentWidths().setMinContentWidth(Math.max(column.getContentWidths().getMinContentWidth(), widthShare));
            } else
            {
                fColumns.setType(2);
                int adjustedContentWidth = Math.max(column.getContentWidths().getMinContentWidth(), minCellWidth());
                if(adjustedContentWidth < column.getMinWidth())
                    adjustedContentWidth = MathUtil.divide(adjustedContentWidth + column.getMinWidth(), 2);
                int widthShare = MathUtil.divide(cell.getMinContentWidth() * adjustedContentWidth, sumContentAverage);
                column.getContentWidths().setMinContentWidth(Math.max(column.getContentWidths().getMinContentWidth(), widthShare));
            }
        }

    }

    /**
     * Worked example: cell content 1000, sums 300 and 600, column content 100 and min width 200
     * give (200000 + 100 * 400 - 200 * 200) / 600 = 200000 / 600, about 333.
     */
    static int computeShare(int minContentWidth, int sumMinContent, int sumMinWidth, int columnMinContent, int columnMinWidth)
    {
        return MathUtil.divide((columnMinWidth * minContentWidth + columnMinContent * (sumMinWidth - columnMinWidth)) - (sumMinContent - columnMinContent) * columnMinWidth, sumMinWidth);
    }

    /**
     * The running total is capped at 5000. On reaching the cap, a table that is not percent-based
     * trims this column's fixed width to what remains; for example, total 4000 with fixed width
     * 1500 trims it to 1000. The share is the cell's content times that fixed width over
     * fixedTotal.
     */
    private int allocateWidth(WidthSpec column, int percentUsed, int minContentWidth, int fixedTotal)
    {
        int fixedWidth = column.getFixedWidth();
        int percentBase = fixedTotal;
        if(percentUsed + fixedWidth >= 5000)
        {
            if(!fPercentBased)
                fixedWidth = 5000 - percentUsed;
            percentUsed = 5000;
        } else
        {
            percentUsed += fixedWidth;
        }
        int widthShare = MathUtil.divide(minContentWidth * fixedWidth, percentBase);
        column.getContentWidths().setMinContentWidth(Math.max(column.getContentWidths().getMinContentWidth(), widthShare));
        return percentUsed;
    }

    /**
     * The smallest content width assumed for a column while widening: 1 with autofit, 5 without.
     */
    private int minCellWidth() { return fAutofit ? 1 : 5; }

    /**
     * Returns 0 for tables that are not percent-based, which disables auto distribution. Otherwise
     * it returns 5000 minus the summary's fixed width, or the available width minus its min width.
     */
    private int remainingWidth(int availableWidth)
    {
        if(!fPercentBased)
            return 0;
        int remaining = lastColumn.hasFixedWidth() ? 5000 - lastColumn.getFixedWidth() : availableWidth - lastColumn.getMinWidth();
        return remaining;
    }

    /**
     * Grid widths per column; may be null, in which case every column falls back to 360.
     */
    private IntList2 fGridWidths;
    private WidthList fColumns;
    /**
     * Summary column set by distributeAutoWidths and read by remainingWidth within the same pass.
     */
    private WidthSpec lastColumn;
    /**
     * Spans queued per column index, each listed under the last column it covers; a slot stays
     * null when no span ends there.
     */
    private ArrayList<ArrayList<CellLayout>> fSpanCells = new ArrayList<ArrayList<CellLayout>>();
    private boolean fAutofit;
    private boolean fPercentBased;
}
