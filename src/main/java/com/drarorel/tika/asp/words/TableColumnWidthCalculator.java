/*
 * Builds a ColumnModel from per-row RowGrid descriptions, each a leading span, cell spans and a
 * trailing span. It then writes each row's trailing span back onto the table. calculateColumns
 * makes a fresh instance per call and runs layout, whose steps share the grid, spanCells and
 * lastAutoColumn. Spans are filed in spanCells by their last column, minimum widths come from
 * prefix totals, matching columns are pruned, and multi-column and auto columns grow their
 * minimums. After a second pruning, the trailing widths are read off the final grid. The optional
 * widths list gives default column widths, and columns beyond it count 360.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class TableColumnWidthCalculator
{
    /**
     * Each instance holds the state of one calculation only.
     */
    private TableColumnWidthCalculator(com.drarorel.tika.asp.words.internal.IntList2 widths, boolean autoFit, boolean relative)
    {
        this.widths = widths;
        grid = new ColumnModel();
        this.autoFit = autoFit;
        this.relative = relative;
    }

    /**
     * Calculate table's column widths.
     */
    static ColumnModel calculateColumns(Table table, ArrayList<RowGrid> cellRanges, com.drarorel.tika.asp.words.internal.IntList2 widths, int usedWidth, boolean autoFit, boolean relative)
    {
        TableColumnWidthCalculator layout = new TableColumnWidthCalculator(widths, autoFit, relative);
        layout.layout(cellRanges, usedWidth);
        // This must follow layout, because it reads the trailing spans that setTrailingWidths
        // fills in.
        applyRowWidths(table, cellRanges);
        return layout.grid;
    }

    private static void applyRowWidths(Table table, ArrayList<RowGrid> cellRanges)
    {
        NodeCollection rows = table.getRows();
        int rowIndex = 0;
        for (RowGrid range : cellRanges)
        {
            Row row;
            do
            {
                // Each range pairs with the next row that has cells. Rows without cells are
                // skipped to keep the two in step.
                row = (Row) rows.get(rowIndex++);
            }
            while (row.getCells().getCount() == 0);

            // A new CellSpan carries the trailing span's spacing and width, with 0 as its last
            // argument, and is stored on the row under key 5110.
            row.getRowProperties().set(5110, new CellSpan(range.getTrailingWidth().getSpacing(), range.getTrailingWidth().getPreferredWidth(), 0));
        }
    }

    private void layout(ArrayList<RowGrid> cellRanges, int usedWidth)
    {
        // Order matters. Spans are measured first, widths are adjusted once before and once after
        // minimum and auto distribution, and trailing widths are read last from the final grid.
        measureSpans(cellRanges);

        computeMinimumWidths();

        finalizeWidths(cellRanges, false);

        enforceMinimumColumns(cellRanges);

        distributeSpanExtra(cellRanges);

        distributeAutoWidth(usedWidth);

        finalizeWidths(cellRanges, true);

        setTrailingWidths(cellRanges);
    }

    private void measureSpans(ArrayList<RowGrid> cellRanges)
    {
        boolean isFirst = true;
        for (RowGrid range : cellRanges)
        {
            // Add grid before columns if any.
            prepareLeadingCell(range);

            // Cell positions start after the leading columns, which prepareLeadingCell has placed
            // at columns 0 onward.
            int position = range.getRowWidth().getSpacing();
            // remainder is taken before this row's cells extend the grid. A positive value means
            // the row declares more columns than the grid held at that point.
            int remainder = range.getGridColumns() - this.grid.getCount();
            for (CellSpan span : range.getCellWidths())
            {
                // setWidth is true, so single-column cells write their width into the column
                // directly.
                distributeSpanCell(position, span, true);
                position += span.getSpacing();
            }

            // Columns left without an assigned width mean the grid does not match the cells of the rows;
            // these columns get a width. Rows up to the first one with cells are skipped.
            if ((!isFirst) && (remainder > 0))
                fitColumnsToSpan(remainder, range);

            // isFirst stays true until the first range that has cells, so rows before it skip the
            // remainder fitting.
            isFirst = isFirst && range.getCellWidths().size() == 0;
            if (!isFirst)
                this.grid.getCount();
        }

        // Process the trailing cells of all rows.
        assignCellPlacements(cellRanges);
    }

    private void fitColumnsToSpan(int remainder, RowGrid range)
    {
        // first indexes the first of the last remainder columns of the grid. With a grid of 4 and
        // a remainder of 3, it is 1.
        int first = this.grid.getCount() - remainder;

        int expectedWidth = computeFixedWidth(first, remainder);

        // This is true when there is no widths list, or while the grid is shorter than the list.
        // It turns false once the grid reaches the list's length.
        boolean needFixedWidthColumns = this.widths == null || this.grid.getCount() < this.widths.getCount();
        boolean tableWidthSet = !range.getTrailingWidth().getPreferredWidth().isAuto();

        // Fixed columns are added when no more widths are needed, or when neither a table width
        // nor autoFit applies.
        if (!needFixedWidthColumns || (!tableWidthSet && !this.autoFit))
            addFixedColumns(first, remainder, expectedWidth);
    }

    private void distributeSpanCell(int position, CellSpan span, boolean setWidth)
    {
        // last is one past the cell's final column.
        int last = position + span.getSpacing();

        // Extend the grid to the last column.
        int count = Math.max(0, last - this.grid.getCount());
        // The clamp at zero means a cell lying inside the grid adds no columns.
        addColumns(count);

        // Only single-column cells set a column width directly. Merged cells and leading spans
        // (setWidth false) are kept for processing per span.
        if (setWidth && span.getSpacing() == 1)
            applyCellWidth(span, position);
        else
        {
            // A merged cell, don't set width, just add a span cell for later processing.
            addSpanCell(position, span);

            // This converts the cell width rule of the ends of multi cell spans.
            finishSpan(position, span.getSpacing());
        }
    }

    /**
     * Changes the match type of the last column in a span from 2 to 1.
     */
    private void finishSpan(int position, int spacing)
    {
        ColumnInfo column;

        // last is the span's final column index. A span of 3 starting at 2 ends at 4.
        int last = position + spacing - 1;
        // Only a match type of 2 is changed. Columns with type 0 or 1 keep their type.
        if ((column = this.grid.getColumn(last)).getMatchType() == 2)
            column.setMatchType(1);
    }

    private void addFixedColumns(int first, int remainder, int expectedWidth)
    {
        // Extend the grid to the last column.
        int count = first + remainder - this.grid.getCount();
        addColumns(count);

        // The columns are filed as one span of remainder columns with the expected point width,
        // rather than widths set column by column.
        PreferredWidth width = PreferredWidth.fromRawPoints(expectedWidth);
        CellSpan span = new CellSpan(remainder, width, 0);
        addSpanCell(first, span);
    }

    private void addColumns(int count)
    {
        for (; count > 0; count--)
        {
            ColumnInfo column = ColumnInfo.create();
            this.grid.addColumn(column);
            // spanCells keeps one slot per grid column, so it always has the same length as the
            // grid and can be indexed by column.
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.spanCells, (Object) null);
        }
    }

    private void applyCellWidth(CellSpan span, int index)
    {
        if (span.getSpacing() != 1)
            return;
        ColumnInfo column = grid.getColumn(index);

        // A single-column cell always sets match type 0, whatever type a span gave the column
        // earlier.
        column.setMatchType(0);

        // The cell's left margin acts as a floor on the column's minimum content width and never
        // lowers it.
        column.getContentWidths().setMinContentWidth(Math.max(column.getContentWidths().getMinContentWidth(), span.getLeftMargin()));

        switch (span.getPreferredWidth().getType())
        {
            case PreferredWidthType.AUTO:
                {
                    // resolveAutoWidth also writes the resolved width back onto the span as
                    // points.
                    int width = this.resolveAutoWidth(index, span);
                    // Widths only grow, so the widest cell placed in a column sets its width.
                    column.setPointWidth(Math.max(column.getPointWidth(), width));
                    break;
                }

            case PreferredWidthType.PERCENT:
                column.setPercentWidth(Math.max(column.getPercentWidth(), span.getPreferredWidth().getRawValue()));
                break;

            case PreferredWidthType.POINTS:
                column.setPointWidth(Math.max(column.getPointWidth(), span.getPreferredWidth().getRawValue()));
                break;

            default:
                // Only width types 1 (auto), 2 (percent) and 3 (points) are handled here.
                throw new IllegalStateException("Unexpected cell width type.");
        }
    }

    private int computeFixedWidth(int first, int remainder)
    {
        int expectedWidth = 0;
        int counter = 0;

        if (this.widths != null)
            for (int index = first; index < this.widths.getCount() && counter < remainder; index++)
            {
                expectedWidth += this.widths.get(index);
                counter++;
            }

        // Columns not covered by the widths list count 360 each. For widths [1000, 2000], first 1
        // and remainder 3, the result is 2000 + 2*360 = 2720.
        expectedWidth += 360 * (remainder - counter);
        return expectedWidth;
    }

    private void addSpanCell(int position, CellSpan span)
    {
        // Spans are filed under their last column, so computeMinimumWidths reaches them only after
        // all earlier columns of the span have their prefix totals.
        int last = position + span.getSpacing() - 1;
        ArrayList list;

        // Each slot's list is created on first use, so columns without spans keep null.
        if ((list = spanCells.get(last)) == null)
        {
            list = new ArrayList();
            this.spanCells.set(last, list);
        }

        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(list, span);
    }

    private void assignCellPlacements(ArrayList<RowGrid> cellRanges)
    {
        // This is computed once, before any trailing span is filed, so trailing spans added below
        // do not change it.
        boolean hasPercents = this.grid.sumPercentWidths(0, this.grid.getCount()) > 0;

        for (RowGrid range : cellRanges)
        {
            // Percent trailing widths cannot be resolved against the column model, so they are
            // rejected.
            if (range.getTrailingWidth().getPreferredWidth().isPercent())
                throw new LayoutException("Grid after in pct is not supported.");

            CellSpan span = range.getTrailingWidth();
            // The trailing span covers the grid columns beyond the row's own columns.
            span.setSpacing(this.grid.getCount() - range.getGridColumns());
            if (range.getTrailingWidth().getSpacing() > 0)
            {
                // If there is a grid after and the preferred width is 0, we calculate the width from the columns it covers.
                if (range.getTrailingWidth().getPreferredWidth().getRawValue() == 0)
                {
                    int width = computeFixedWidth(range.getGridColumns(), range.getTrailingWidth().getSpacing());
                    range.getTrailingWidth().setPreferredWidth(PreferredWidth.fromRawPoints(width));
                }

                // Remove this row from the span processing when the column model itself should be %.
                if (hasPercents)
                    this.grid.setKind(2);
                else
                {
                    addSpanCell(range.getGridColumns(), range.getTrailingWidth());
                    ColumnInfo column = this.grid.getColumn(this.grid.getCount() - 1);
                    column.getMatchType();
                }
            }
        }
    }

    private void prepareLeadingCell(RowGrid range)
    {
        // Percent leading widths are rejected for the same reason as trailing ones.
        if (range.getRowWidth().getPreferredWidth().isPercent())
            throw new LayoutException("Grid before in pct is not supported.");

        range.getRowWidth().getPreferredWidth().getRawValue();

        // Without a leading span, there is nothing to place.
        if (range.getRowWidth().getSpacing() == 0)
            return;

        boolean isEmpty = this.grid.getCount() == 0;
        if (isEmpty)
        {
            this.grid.getCount();
            CellSpan span = range.getRowWidth();
            // On an empty grid, the leading span creates its columns. setWidth is false, so it is
            // filed as a span even when it covers one column.
            distributeSpanCell(0, span, false);
        }
        else
        {
            boolean isNotEnough = this.grid.getCount() < range.getRowWidth().getSpacing();
            if (isNotEnough)
            {
                int delta = range.getRowWidth().getSpacing();
                // The dropped leading span becomes empty and auto-sized, so later steps skip it.
                range.getRowWidth().setSpacing(0);
                range.getRowWidth().setPreferredWidth(PreferredWidth.AUTO);

                if (range.getCellWidths().size() > 0)
                {
                    CellSpan span;
                    int spacing = (span = range.getCellWidths().get(0)).getSpacing();
                    span.setSpacing(this.grid.getCount());
                    // The leading span does not fit the grid, so it is dropped and its columns
                    // move onto the row's cells. For grid 2, leading 3, first cell 1 and last cell
                    // 1, the first cell becomes 2 and the last becomes 3, and the row still covers
                    // 5 columns.
                    delta = delta + spacing - this.grid.getCount();

                    span = range.getCellWidths().get(range.getCellWidths().size() - 1);
                    span.setSpacing(span.getSpacing() + delta);
                }
            }
            else
            {
                // When the grid already has enough columns, the leading span is filed from column
                // 0, and its last column's match type is finished like any span's.
                addSpanCell(0, range.getRowWidth());
                finishSpan(0, range.getRowWidth().getSpacing());
            }
        }
    }

    private void computeMinimumWidths()
    {
        // One extra slot because entry i + 1 holds the running total of columns 0..i.
        int[] totalWidths = new int[this.grid.getCount() + 1];
        int[] totalPercentWidths = new int[this.grid.getCount() + 1];

        // Columns are visited in order, so when a span is met at its last column, the prefix
        // totals of all its earlier columns are already final.
        for (int index = 0; index < this.grid.getCount(); index++)
        {
            int currentTotalWidth = totalWidths[index];
            int currentTotalPercentWidth = totalPercentWidths[index];

            ColumnInfo column = this.grid.getColumn(index);
            ArrayList list;

            if ((list = spanCells.get(index)) != null)
            for (CellSpan span : (ArrayList<CellSpan>) list)
            {
                // For a span of 3 ending at column 4, first is 2.
                int first = index - span.getSpacing() + 1;

                if (span.getPreferredWidth().isPercent())
                {
                    int minimum = span.getPreferredWidth().isPercent() ? span.getPreferredWidth().getRawValue() : resolveAutoWidth(first, span);
                    // This is the same subtraction as in the point branch, made on the percent
                    // prefix totals.
                    minimum = this.computeSpanMinimum(totalPercentWidths, currentTotalPercentWidth, currentTotalWidth, first, minimum);
                    column.setPercentWidth(Math.max(column.getPercentWidth(), minimum));
                }
                else
                {
                    int minimum = span.getPreferredWidth().isPoints() ? span.getPreferredWidth().getPointsValue() : resolveAutoWidth(first, span);
                    minimum = this.computeSpanMinimum(totalWidths, currentTotalWidth, currentTotalPercentWidth, first, minimum);
                    // The result can be negative when earlier columns already hold the span.
                    // Math.max then keeps the column's own width.
                    column.setPointWidth(Math.max(column.getPointWidth(), minimum));
                }
            }

            // The totals use the column's width after its spans have raised it, so later spans see
            // the grown widths.
            totalWidths[index + 1] = currentTotalWidth + column.getPointWidth();
            totalPercentWidths[index + 1] = currentTotalPercentWidth + column.getPercentWidth();
        }
    }

    private int computeSpanMinimum(int[] totalWidths, int currentWidth, int currentPercentWidth, int index, int rawWidth)
    {
        // The model turns kind 2 whenever the third argument is positive.
        if (currentPercentWidth > 0)
            this.grid.setKind(2);

        // totalWidths is a prefix sum, so currentWidth - totalWidths[index] is what the earlier
        // columns of the span already hold. For prefix [0, 100, 250], a span from column 0 with
        // raw width 600 leaves 600 - 250 = 350 for its last column.
        return rawWidth - (currentWidth - totalWidths[index]);
    }

    private int resolveAutoWidth(int index, CellSpan span)
    {
        span.getPreferredWidth().isAuto();

        // The width comes from the widths list, or 360 a column, and is stored on the span. Later
        // steps then see it as points.
        int width = computeFixedWidth(index, span.getSpacing());
        span.setPreferredWidth(PreferredWidth.fromRawPoints(width));

        return width;
    }

    private void distributeAutoWidth(int usedWidth)
    {
        // mergeColumns yields the column whose percent and point widths decide the free space in
        // computeAutoScale. It must be set before that call.
        this.lastAutoColumn = this.grid.mergeColumns();
        int k;
        // A non-positive scale means there is no free space to share, and auto columns keep their
        // widths.
        if ((k = this.computeAutoScale(usedWidth)) <= 0)
            return;

        int minimumWidth = 0;
        for (int index = 0; index < this.grid.getCount(); index++)
        {
            ColumnInfo column = this.grid.getColumn(index);
            column.getMatchType();

            if (column.isAuto())
                minimumWidth += column.getContentWidths().getMinContentWidth();
        }

        // This guard also keeps the division below from dividing by zero.
        if (minimumWidth == 0)
            return;

        // No scaling happens when the merged column holds both a percent and a point width.
        boolean hasFixed = this.lastAutoColumn.getPercentWidth() > 0 && this.lastAutoColumn.getPointWidth() > 0;
        if (hasFixed)
            return;

        for (int index = 0; index < this.grid.getCount(); index++)
        {
            ColumnInfo column = this.grid.getColumn(index);
            if (column.isAuto())
            {
                // Free space is split by minimum width. For k 3000 and auto minimums 100 and 200,
                // the columns get 1000 and 2000.
                int width = com.drarorel.tika.asp.words.internal.DoubleUtil.divideRounded(column.getContentWidths().getMinContentWidth() * k, minimumWidth);

                // When the merged column uses percent, auto columns receive percent widths.
                // Otherwise they receive point widths.
                if (this.lastAutoColumn.hasPercentWidth())
                    column.setPercentWidth(width);
                else
                    column.setPointWidth(width);
            }
        }
    }

    private void finalizeWidths(ArrayList<RowGrid> cellRanges, boolean widths)
    {
        for (RowGrid range : cellRanges)
        {
            // Cell positions start after the leading span, in the layout from before this pass.
            int position = range.getRowWidth().getSpacing();

            if (range.getRowWidth().getSpacing() > 0)
                adjustSpanCells(range.getRowWidth(), 0, widths);

            int totalSpacing = range.getRowWidth().getSpacing();
            for (CellSpan span : range.getCellWidths())
            {
                int currentSpacing = span.getSpacing();
                this.adjustSpanCells(span, position, widths);
                totalSpacing += span.getSpacing();
                span.getSpacing();
                // Advance by the count read before adjustSpanCells shrank it, because the grid
                // still has all its columns at this point.
                position += currentSpacing;
            }

            // The trailing span is adjusted from the column after the row's last cell.
            this.adjustSpanCells(range.getTrailingWidth(), position, widths);

            // The row's column count leaves out the trailing span and counts only the columns that
            // remain after matching columns are dropped.
            range.setGridColumns(totalSpacing);
        }

        // Pruning waits until every range is adjusted, because all the ranges index the grid as it
        // was before pruning.
        this.grid.removeMatchingColumns(widths);
    }

    private void adjustSpanCells(CellSpan span, int index, boolean destIndex)
    {
        // The span count is taken before it is reduced below.
        int spacing = span.getSpacing();
        int leftMargin = 0;
        // The span count shrinks by one for each matching column, but the columns themselves are
        // removed later by removeMatchingColumns, so indexes here still use the old layout.
        for (int k = 0; k < spacing; k++)
        {
            ColumnInfo column = this.grid.getColumn(k + index);

            if (column.isMatchingCell(destIndex))
                span.setSpacing(span.getSpacing() - 1);
            else
                leftMargin += column.getContentWidths().getMinContentWidth();
        }

        // Only the second pass, with destIndex true, scales the minimums. The first pass only
        // shrinks the spacings.
        if (leftMargin < span.getLeftMargin() && destIndex)
        {
            // This is reached when every column of the span is matching or has a zero minimum, so
            // there is nothing to scale.
            if (leftMargin <= 0)
                throw new LayoutException("Unexpected situation during wide cell minimum distribution.");

            for (int k = 0; k < spacing; k++)
            {
                ColumnInfo column = this.grid.getColumn(k + index);
                if (!column.isMatchingCell(destIndex))
                {
                    // Scales each remaining column up in proportion to its minimum. For minimums
                    // 100 and 300 and a span margin of 800, they become 200 and 600.
                    column.getContentWidths().setMinContentWidth(com.drarorel.tika.asp.words.internal.DoubleUtil.divideRounded(column.getContentWidths().getMinContentWidth() * span.getLeftMargin(), leftMargin));

                }
            }
        }
    }

    private void enforceMinimumColumns(ArrayList<RowGrid> cellRanges)
    {
        // Every column gets a minimum of at least 1, because later steps scale minimums by ratios,
        // and a zero minimum would never grow.
        for (int k = 0; k < this.grid.getCount(); k++)
        {
            ColumnSize size;
            (size = this.grid.getColumn(k).getContentWidths()).setMinContentWidth(Math.max(size.getMinContentWidth(), 1));
        }

        // Positions use the spacings reduced by the first finalizeWidths, which match the grid
        // after its pruning.
        for (RowGrid range : cellRanges)
        {
            int position = range.getRowWidth().getSpacing();
            for (CellSpan span : range.getCellWidths())
            {
                if (span.getSpacing() == 1)
                {
                    ColumnInfo column = this.grid.getColumn(position);
                    if (column.getContentWidths().getMinContentWidth() < span.getLeftMargin())
                        column.getContentWidths().setMinContentWidth(span.getLeftMargin());

                    // Single-column cells reset match type 0 here, because the first pruning has
                    // run since applyCellWidth set it.
                    column.setMatchType(0);
                }

                position += span.getSpacing();
            }
        }
    }

    private void setTrailingWidths(ArrayList<RowGrid> cellRanges)
    {
        for (RowGrid range : cellRanges)
        {
            // gridColumns here is the count set by the second finalizeWidths.
            int position = range.getGridColumns();
            int count = this.grid.getCount() - position;
            int width = 0;
            if (count > 0)
            {
                // The trailing width is the sum of the point widths of the grid columns past the
                // row's own.
                width = this.grid.sumPointWidths(position, count);
                if (width <= 0)
                    this.grid.getKind();
            }

            // The count is clamped so rows that cover the whole grid get an empty trailing span.
            range.getTrailingWidth().setSpacing(Math.max(0, count));
            range.getTrailingWidth().setPreferredWidth(PreferredWidth.fromRawPoints(width));
        }
    }

    private void distributeSpanExtra(ArrayList<RowGrid> cellRanges)
    {
        for (RowGrid range : cellRanges)
        {
            int position = range.getRowWidth().getSpacing();
            for (CellSpan span : range.getCellWidths())
            {
                // Single-column cells were already handled in enforceMinimumColumns, so only spans
                // over several columns are distributed.
                if (span.getSpacing() > 1)
                    this.distributeSpanWidth(span, position);

                position += span.getSpacing();
            }
        }
    }

    private void distributeSpanWidth(CellSpan span, int index)
    {
        int contentWidth = 0;
        int minimumWidth = 0;
        int sumPointWidth = 0;
        int sumPercentWidth = 0;
        int merge = 0;
        int minimum = 0;
        int minColumnWidth = getMinColumnWidth();
        for(int k = 0; k < span.getSpacing(); k++)
        {
            ColumnInfo column = this.grid.getColumn(index + k);
            // Each column counts at least the floor. With autoFit off, a column with minimum 2
            // counts as 5.
            int minWidth = Math.max(column.getContentWidths().getMinContentWidth(), minColumnWidth);

            contentWidth += minWidth;
            sumPointWidth += Math.max(minWidth, column.getPointWidth());
            // When the point width exceeds the minimum, the midpoint of the two is used; otherwise
            // the minimum is used.
            merge += minWidth < column.getPointWidth() ? com.drarorel.tika.asp.words.internal.DoubleUtil.divideRounded(minWidth + column.getPointWidth(), 2) : minWidth;
            minimumWidth += column.getMinimumWidth();
            // minimum tracks the largest content minimum among columns with neither a percent nor
            // a point width.
            if (column.hasPercentWidth())
                sumPercentWidth += column.getPercentWidth();
            else if (column.getPointWidth() == 0)
                minimum = Math.max(minimum, column.getContentWidths().getMinContentWidth());
        }

        // If the span already fits in the columns' minimums, nothing needs to grow.
        if (span.getLeftMargin() <= contentWidth)
            return;

        // Percent sums are capped at 5000, the same ceiling used in growColumnWidth and
        // computeAutoScale.
        if (sumPercentWidth > 5000)
            sumPercentWidth = 5000;

        // This branch is taken when some point-less column has a tiny minimum of 1 or 2 and no
        // column uses percent.
        boolean isBadX = minimum > 0 && minimum <= 2 && sumPercentWidth == 0;
        // If the span fits within the point widths, the slack between minimums and points is
        // scaled. Otherwise the minimums are grown.
        if (span.getLeftMargin() <= sumPointWidth)
            TableGridCalculator.scaleRange(this.grid, index, span.getSpacing(), sumPointWidth - contentWidth, contentWidth, span.getLeftMargin(), true, true);
        else if (isBadX)
            growSpanColumns(span, index, minimumWidth);
        else
            growSpanCells(span, index, contentWidth, sumPointWidth, merge, sumPercentWidth);
    }

    private void growSpanColumns(CellSpan span, int index, int minimumWidth)
    {
        // A zero total would divide by zero below, so nothing grows then.
        if (minimumWidth <= 0)
            return;

        // Minimums grow in proportion to each column's getMinimumWidth and never shrink.
        for(int k = 0; k < span.getSpacing(); k++)
        {
            ColumnInfo column = this.grid.getColumn(k + index);
            boolean isPercentWidth = column.hasPercentWidth();
            // Shares follow getMinimumWidth. Weights 10 and 30 with a span margin of 800 give 200
            // and 600.
            int minWidth = com.drarorel.tika.asp.words.internal.DoubleUtil.divideRounded(column.getMinimumWidth() * span.getLeftMargin(), minimumWidth);
            int newWidth = !column.isAuto() ? column.getContentWidths().getMinContentWidth() : minWidth;
            column.getContentWidths().setMinContentWidth(Math.max(column.getContentWidths().getMinContentWidth(), minWidth));
        }
    }

    private void growSpanCells(CellSpan span, int index, int totalContentWidth, int totalPointWidth, int totalMergeWidth, int totalPercentWidth)
    {
        int currentPercentWidth = 0;
        for(int k = 0; k < span.getSpacing(); k++)
        {
            ColumnInfo column = this.grid.getColumn(k + index);
            if (span.getPreferredWidth().isPercent())
                currentPercentWidth = this.growColumnWidth(column, currentPercentWidth, span.getLeftMargin(), totalPercentWidth);
            else
            {
                int pointWidth;
                if (this.relative)
                {
                    int minWidth = Math.max(column.getContentWidths().getMinContentWidth(), getMinColumnWidth());
                    int maxWidth = Math.max(minWidth, column.getPointWidth());
                    // Each column's share of the margin comes from computeProportionalShare, and
                    // the result only ever raises the minimum.
                    pointWidth = computeProportionalShare(span.getLeftMargin(), totalContentWidth, totalPointWidth, minWidth, maxWidth);
                    column.getContentWidths().setMinContentWidth(Math.max(column.getContentWidths().getMinContentWidth(), pointWidth));
                }
                else
                {
                    // Non-relative growth marks the model as kind 2.
                    this.grid.setKind(2);

                    // The weight uses the same midpoint rule as merge in distributeSpanWidth, so
                    // the weights add up to totalMergeWidth.
                    pointWidth = Math.max(column.getContentWidths().getMinContentWidth(), getMinColumnWidth());
                    if (pointWidth < column.getPointWidth())
                        pointWidth = com.drarorel.tika.asp.words.internal.DoubleUtil.divideRounded(pointWidth + column.getPointWidth(), 2);

                    // totalMergeWidth is positive because every column adds at least the floor.
                    // For a margin of 900 with weights 100 and 200 out of 300, the minimums become
                    // 300 and 600.
                    int minWidth = com.drarorel.tika.asp.words.internal.DoubleUtil.divideRounded(span.getLeftMargin() * pointWidth, totalMergeWidth);
                    column.getContentWidths().setMinContentWidth(Math.max(column.getContentWidths().getMinContentWidth(), minWidth));
                }
            }
        }
    }

    static int computeProportionalShare(int leftMargin, int totalContentWidth, int totalPointWidth, int minWidth, int maxWidth)
    {
        // Weighted share of the span's left margin for one column, rounded. For example, margin
        // 1000, content total 300, point total 600, min 100 and max 200 give (200*1000 + 100*400 -
        // 200*200) / 600 = 333.
        return com.drarorel.tika.asp.words.internal.DoubleUtil.divideRounded(maxWidth * leftMargin + minWidth * (totalPointWidth - maxWidth) - (totalContentWidth - minWidth) * maxWidth, totalPointWidth);
    }

    private int growColumnWidth(ColumnInfo column, int currentPercentWidth, int spanWidth, int totalPercentWidth)
    {
        int percentWidth = column.getPercentWidth();
        int nextPercentWidth = currentPercentWidth + percentWidth;
        if (nextPercentWidth >= 5000)
        {
            nextPercentWidth = 5000;
            // When not relative, the column that crosses 5000 gets only what is left. With 4000
            // used and a column of 1500, it counts as 1000.
            percentWidth = this.relative ? percentWidth : 5000 - currentPercentWidth;
        }

        // A column's share follows its percent over the capped total. A span width of 1000 with
        // percent 1000 out of 4000 gives 250.
        int minWidth = com.drarorel.tika.asp.words.internal.DoubleUtil.divideRounded(spanWidth * percentWidth, totalPercentWidth);
        column.getContentWidths().setMinContentWidth(Math.max(column.getContentWidths().getMinContentWidth(), minWidth));
        // The running total is returned so the next column knows how much of the 5000 remains.
        return nextPercentWidth;
    }

    private int getMinColumnWidth()
    {
        // autoFit allows columns as narrow as 1. Otherwise the floor is 5.
        return this.autoFit ? 1 : 5;
    }

    private int computeAutoScale(int usedWidth)
    {
        // Without relative there is no free space to share, so distributeAutoWidth returns early.
        if (!relative)
            return 0;
        // Free space is what the merged column leaves: 5000 minus its percent, or usedWidth minus
        // its points.
        return (this.lastAutoColumn.hasPercentWidth() ? 5000 - this.lastAutoColumn.getPercentWidth() : usedWidth - this.lastAutoColumn.getPointWidth());
    }

    private ColumnModel grid;
    /**
     * The default widths indexed by grid column. Null makes every column count 360 in
     * computeFixedWidth.
     */
    private com.drarorel.tika.asp.words.internal.IntList2 widths;
    /**
     * This decides the minimum column floor and whether fitColumnsToSpan may add fixed columns.
     */
    private boolean autoFit;
    /**
     * This chooses proportional growth in growSpanCells and the percent cap rule in
     * growColumnWidth. Without it, computeAutoScale gives no free space.
     */
    private boolean relative;
    private ArrayList<ArrayList<CellSpan>> spanCells = new ArrayList();
    /**
     * This is set by distributeAutoWidth and read by computeAutoScale, which runs only after it.
     */
    private ColumnInfo lastAutoColumn;
}
