/*
 * Computes a column grid for a table and writes it back into the table's formatting. applyGrid is
 * the entry point: it returns early for tables that are empty, ineligible or already laid out.
 * Otherwise it constructs an instance, which gathers row groups, prior column widths and the table
 * width, and then builds the grid through TableColumnWidthCalculator. After that it either writes
 * cell widths and spans into the rows or marks the grid with kind 4. The instance fields are
 * filled by the constructor and then by buildGrid, and the later private methods read them, so
 * those methods depend on both having run. Any LayoutException along the way ends in
 * applyFallback, which sets grid kind 1.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntList2;

/**
 * An instance is created only inside applyGrid, for one table and one call. The non-private static
 * helpers take a ColumnModel and do not use instance state.
 */
final class TableGridCalculator
{
    /**
     * Collects only rows that have cells; with none, the LayoutException is caught by applyGrid.
     * Prior column widths come from the style attribute when applying a style, otherwise from the
     * existing grid.
     */
    private TableGridCalculator(Table table, boolean applyingStyle)
    {
        // This option is read once here and is only handed to the column calculator in buildGrid.
        this.autofitToFirstFixed =
                table.getMainDocument().getDisplaySettings().compatibilityOptions
                        .getAutofitToFirstFixedWidthCell();

        this.rowGroups = new ArrayList<RowGrid>();
        for (Row row : table.getRows())
        {
            final RowGrid grp = new RowGrid(row, applyingStyle);
            if (grp.getCellWidths().size() > 0)
                NodeUtils.appendTo(this.rowGroups, grp);
        }

        if (this.rowGroups.size() == 0)
            throw new LayoutException("No rows with cells, grid calculation abandoned.");

        if (applyingStyle)
        {
            final ColumnWidthsAttr priorWidths =
                    (ColumnWidthsAttr) table.getTableFormat().getOwn(5107);
            if (priorWidths != null)
                this.gridColumns = priorWidths.columnWidths;
        }
        else
        {
            final GridAttr priorLayout = table.getTableFormat().getGridAttr();
            if (priorLayout != null)
            {
                if (priorLayout.getKind() != 5)
                    table.getAllowAutoFit();

                // When no prior grid exists, gridColumns stays null and is passed on to
                // fixNonPositive and the calculator as null.
                this.gridColumns = priorLayout.getWidthList();
            }
        }

        fixNonPositive(this.gridColumns);

        // hasAutofitWidth is one of the conditions that isSimpleLayout needs.
        this.hasAutofitWidth = allowsAutofit(table);
        // getTableWidth can throw LayoutException for a percent width without a container width,
        // which sends applyGrid to the fallback. Its IllegalStateException is not caught there.
        this.tableWidth = getTableWidth(table);
        // Widths above 31680 abandon the layout through the fallback.
        if (this.tableWidth > 31680)
            throw new LayoutException("Table width value is out of bounds.");
    }

    static void applyGrid(Table table, boolean applyingStyle)
    {
        // A table without a first row is left completely untouched, with no change to its grid.
        if (table.getFirstRow() == null)
            return;

        if (!isEligible(table))
        {
            // Ineligible tables lose a percent or fixed grid kind rather than being laid out.
            if (GridAttr.isPercentOrFixedType(table.getTableFormat().getGridAttr()))
                table.getTableFormat().getGridAttr().setKind(0);

            return;
        }

        // An existing grid is kept unless it has kind 5, or has kind 3 and the table allows
        // autofit.
        final GridAttr layoutAttr = table.getTableFormat().getGridAttr();
        // A table with no grid yet always goes on to a new calculation. For example, kind 3 with
        // autofit disallowed returns here, while kind 3 with autofit allowed is recalculated.
        if (layoutAttr != null
                && layoutAttr.getKind() != 5
                && (!table.getAllowAutoFit() || layoutAttr.getKind() != 3))
        {
            return;
        }

        try
        {
            // Both the constructor and buildGrid can throw LayoutException, which is caught below.
            final TableGridCalculator layout2 = new TableGridCalculator(table, applyingStyle);
            layout2.buildGrid(table);
            // Stored before the simple-layout check so both branches below change the new grid.
            table.getTableFormat().setGridAttr(layout2.grid.toGridAttr());

            if (layout2.isSimpleLayout())
            {
                // Spans are recorded on every cell before either branch, so even a first row that
                // allows autofit, which skips applyToTable, gets them.
                layout2.clearWidthMarks();

                if (table.getFirstRow().getRowProperties().getAllowAutoFit())
                    table.getTableFormat().getGridAttr().getKind();
                else
                    layout2.applyToTable(table);
            }
            else
            {
                // The grid stays stored but is marked kind 4, and the cell widths are left as they
                // were.
                table.getTableFormat().getGridAttr().setKind(4);
            }
        }
        catch (LayoutException ex)
        {
            // Any LayoutException, from the constructor through applyToTable, ends here. Changes
            // already made to cells or columns before the throw are not undone.
            applyFallback(table, 1);
        }
    }

    private static void applyFallback(Table table, int mode)
    {
        // An empty grid is created only so that setKind has a target. An existing grid keeps its
        // widths, and only its kind changes.
        if (table.getTableFormat().getGridAttr() == null)
            table.getTableFormat().setGridAttr(new GridAttr());

        table.getTableFormat().getGridAttr().setKind(1);
    }

    private static boolean isEligible(Table table)
    {
        // A table whose document is not a Document is never laid out.
        final Document doc = NodeUtils.castOrNull(table.getDocument(), Document.class);
        if (doc == null)
            return false;

        final int format = doc.getOriginalLoadFormat();
        if (format == 31 || format == 60)
            return false;

        if (hasRevisionMarks(table))
            return false;

        if (hasSpecialRows(table))
            return false;

        return true;
    }

    static void fixNonPositive(IntList2 values)
    {
        // A null list, which is what the constructor passes when no prior widths exist, is left as
        // is.
        if (values == null)
            return;

        for (int i = 0; i < values.getCount(); i++)
        {
            if (values.get(i) <= 0)
            {
                values.removeRange(i, values.getCount() - i);
            }
        }
    }

    private static boolean allowsAutofit(Table table)
    {
        // A nonzero width before or after on any row disables autofit, and so does an RTF source.
        // The result only feeds isSimpleLayout.
        if (hasRowIndent(table))
            return false;

        if (table.getMainDocument().getOriginalLoadFormat() == LoadFormat.RTF)
            return false;

        return true;
    }

    private static boolean hasRowIndent(Table table)
    {
        for (Object row0 : table.getRows())
        {
            final Row row = (Row) row0;
            if (row.getRowProperties().getWidthBeforeRaw() != 0
                    || row.getRowProperties().getWidthAfterRaw() != 0)
                return true;
        }

        return false;
    }

    private static boolean hasRevisionMarks(Table table)
    {
        if (table.getTableFormat().hasRevisions() || table.hasRevisionMarks())
            return true;

        for (Object row0 : table.getRows())
        {
            final Row row = (Row) row0;
            for (Object cell0 : row.getCells())
            {
                final Cell cell = (Cell) cell0;
                if (cell.getCellAttributes().hasRevisions())
                    return true;
            }
        }

        return false;
    }

    /**
     * Stops at the first row with a positive spacing width. Column spans only count when some
     * border is set.
     */
    private static boolean hasSpecialRows(Table table)
    {
        boolean hasColSpan = false;
        boolean hasPreferredWidth = false;

        for (Object row0 : table.getRows())
        {
            final Row row = (Row) row0;
            // The assignment inside the test keeps hasPreferredWidth true when the loop breaks, so
            // a positive spacing width alone marks the table as special. Rows after that one are
            // never checked for the span attribute.
            if (hasPreferredWidth = row.getRowProperties().getSpacingWidth().isPositive())
                break;

            hasColSpan = hasColSpan || row.hasRowAttribute(4290);
        }

        // For example, a span row together with a bottom border on one cell returns true. A span
        // row with no border anywhere returns false.
        return hasPreferredWidth || (hasColSpan && hasBorders(table));
    }

    private static boolean hasBorders(Table table)
    {
        return hasAnyBorder(table.getTableFormat()) || hasStyleBorder(table)
                || hasCellBorder(table);
    }

    private static boolean hasAnyBorder(PropertyCollection props)
    {
        // Only the bottom, right and top borders are checked, so a left border alone does not
        // count.
        return isBorderSet(props.getBottomBorder()) || isBorderSet(props.getRightBorder())
                || isBorderSet(props.getTopBorder());
    }

    private static boolean isBorderSet(Border border)
    {
        // A border counts only when it exists and its line style is not LineStyle.NONE.
        return border != null && border.getLineStyle() != LineStyle.NONE;
    }

    private static boolean hasStyleBorder(Table table)
    {
        final TableStyle style = NodeUtils.castOrNull(table.getStyle(), TableStyle.class);
        // A missing style, or one that is not a TableStyle, adds no border.
        return style != null && hasAnyBorder(style.getTableProperties());
    }

    private static boolean hasCellBorder(Table table)
    {
        for (Object row0 : table.getRows())
        {
            final Row row = (Row) row0;
            // Row properties are checked on the same three edges as the table format.
            if (hasAnyBorder(row.getRowProperties()))
                return true;

            for (Object cell0 : row.getCells())
            {
                final Cell cell = (Cell) cell0;
                if (hasEdgeBorder(cell))
                    return true;
            }
        }

        return false;
    }

    private static boolean hasEdgeBorder(Cell cell)
    {
        // Cells count only bottom and right borders, so a cell with only top or left borders is
        // treated as borderless here.
        return isBorderSet(cell.getCellAttributes().getBottomBorder())
                || isBorderSet(cell.getCellAttributes().getRightBorder());
    }

    private void buildGrid(Table table)
    {
        final boolean bidi = table.getBidi();
        // The calculator gets the row groups, prior widths and table width gathered by the
        // constructor. It returns the model that every later step changes in place.
        this.grid =
                TableColumnWidthCalculator.calculateColumns(table, this.rowGroups, this.gridColumns,
                        this.tableWidth, bidi, this.autofitToFirstFixed);

        // Must be read before setKind(3) overwrites the kind.
        this.fixedLayout = (this.grid.getKind() == 2);
        this.grid.setKind(3);

        // Widths are distributed only when the first row does not allow autofit.
        if (!table.getFirstRow().getRowProperties().getAllowAutoFit())
        {
            distributeWidths(table);
        }
    }

    private void distributeWidths(Table table)
    {
        boolean hasPercentColumn = false;
        int accumulatedPercent = 0;
        int accumulatedPoints = 0;
        boolean hasPointFixedColumn = false;
        int fallbackRewidthTotal = 0;
        int primaryIndex = 0;

        // Raises each column to its minimum content width and sorts it. Point columns add to the
        // fixed totals. Percent columns accumulate until 5000, and the column crossing 5000 is cut
        // to the leftover. Later percent columns are turned into point columns at their minimum
        // width. primaryIndex ends at the last column holding a percent share.
        for (int colIdx = 0; colIdx < this.grid.getCount(); colIdx++)
        {
            final ColumnInfo colInfo = this.grid.getColumn(colIdx);
            // A single column whose minimum width is above 31680 abandons the layout through the
            // fallback. Columns already handled in this loop keep their changes.
            if (colInfo.getMinimumWidth() > 31680)
                throw new LayoutException("Calculated column width is out of bounds.");

            if (colInfo.getPointWidth() < colInfo.getContentWidths().getMinContentWidth())
                colInfo.setPointWidth(colInfo.getContentWidths().getMinContentWidth());

            if (!colInfo.hasPercentWidth())
            {
                fallbackRewidthTotal += colInfo.getContentWidths().getMinContentWidth();
                accumulatedPoints += colInfo.getPointWidth();
                hasPointFixedColumn = true;
            }
            else if (accumulatedPercent + colInfo.getPercentWidth() <= 5000)
            {
                accumulatedPercent += colInfo.getPercentWidth();
                primaryIndex = colIdx;
            }
            else if (accumulatedPercent < 5000)
            {
                // For example, after percent columns of 3000 and 1500, a column of 1000 is cut to
                // 500, and the total reaches exactly 5000.
                colInfo.setPercentWidth(5000 - accumulatedPercent);
                accumulatedPercent = 5000;
                primaryIndex = colIdx;
            }
            else
            {
                // These converted columns add to accumulatedPoints and fallbackRewidthTotal but do
                // not set hasPointFixedColumn, so growTo runs only if some column was a point
                // column from the start.
                fallbackRewidthTotal += colInfo.getContentWidths().getMinContentWidth();
                colInfo.setPointWidth(colInfo.getContentWidths().getMinContentWidth());
                accumulatedPoints += colInfo.getPointWidth();
            }
        }

        hasPercentColumn = accumulatedPercent > 0;
        // A zero point total is rejected because growTo would pass it to applyIntWidths as the
        // divisor.
        if (hasPointFixedColumn && accumulatedPoints == 0)
            throw new LayoutException("Calculated grid width is 0.");

        // Mixing percent and point columns makes isSimpleLayout false, so the grid is marked kind
        // 4 instead of being written to cells.
        if (hasPercentColumn && hasPointFixedColumn)
        {
            this.widthsCalculated = true;
        }

        // An empty grid reaches this check with both flags false.
        if (!hasPercentColumn && !hasPointFixedColumn)
            throw new LayoutException("Something is wrong: no cell width data.");

        // The share starts as the table width, which is 0 when no width is set.
        int gridSharePoints = this.tableWidth;
        if (accumulatedPercent > 0)
        {
            // With no table width, the share is the container width capped by the widest width
            // implied by percent cells. When no cell is a percent cell, that cap is 0.
            if (hasNoWidth())
            {
                int availableWidth = NodeUtils.getContainerWidth(table);
                availableWidth = Math.min(maxRelativeWidth(), availableWidth);
                gridSharePoints = availableWidth;
            }

            // What is left afterwards is the share for point columns. For example, a share of 9000
            // with percent columns taking 6000 leaves 3000 for growTo.
            gridSharePoints -= shrinkColumns(this.grid, accumulatedPercent, gridSharePoints, primaryIndex, fallbackRewidthTotal);
        }

        if (hasPointFixedColumn)
            growTo(this.grid, accumulatedPoints, fallbackRewidthTotal, gridSharePoints);
    }

    static void scaleColumns(ColumnModel grid, int accumulatedPoints, int fallbackRewidthTotal, int gridSharePoints, boolean includePercented)
    {
        // The whole grid is scaled without rewidthing, so rounding remainders are redistributed at
        // the end.
        scaleRange(grid, 0, grid.getCount(), accumulatedPoints, fallbackRewidthTotal,
                gridSharePoints, false, includePercented);
    }

    /**
     * Each column gets its minimum plus its slack (point minus minimum) scaled by extra over
     * accumulatedPoints. For example, slack 200, extra 500 and accumulated 400 give a gain of 250.
     * Percent columns are skipped unless includePercented is set. When rewidthing, the content
     * width is set instead and remainders are not redistributed.
     */
    static void scaleRange(ColumnModel grid, int firstIndex, int columnsInGroup, int accumulatedPoints, int fallbackRewidthTotal, int gridSharePoints, boolean rewidthing, boolean includePercented)
    {
        // Only the share above the summed minimums is handed out. A share at or below the minimums
        // gives a gain of 0, so every scaled column drops to its minimum.
        int extraPointsAvailable = Math.max(0, gridSharePoints - fallbackRewidthTotal);
        // Guards the division: with no accumulated points every column falls back to its minimum.
        if (accumulatedPoints <= 0)
        {
            accumulatedPoints = 1;
            extraPointsAvailable = 0;
        }

        final int[] remainders = new int[columnsInGroup];
        int gainTotalSoFar = 0;
        for (int k = 0; k < columnsInGroup; k++)
        {
            final ColumnInfo colInfo = grid.getColumn(firstIndex + k);
            if (colInfo.hasPercentWidth() && !includePercented)
                continue;

            // A point width below the minimum adds no slack, rather than negative slack.
            final int deltaBase = Math.max(0, colInfo.getPointWidth()
                    - colInfo.getContentWidths().getMinContentWidth());
            final int gain =
                    DoubleUtil.quotient(deltaBase * extraPointsAvailable, accumulatedPoints);
            remainders[k] = DoubleUtil.remainder(deltaBase * extraPointsAvailable, accumulatedPoints);
            final int newWidth = colInfo.getContentWidths().getMinContentWidth() + gain;
            if (rewidthing)
            {
                colInfo.getContentWidths().setMinContentWidth(newWidth);
            }
            else
            {
                colInfo.setPointWidth(newWidth);
            }

            gainTotalSoFar += gain;
        }

        if (!rewidthing)
            distributeRemainder(grid, remainders, gainTotalSoFar - extraPointsAvailable);
    }

    /**
     * No preferred width yields 0, which hasNoWidth treats as unset. Type 2 resolves to its share
     * of the container width (5000 is the whole) and throws when there is none. Types 1 and 3 use
     * the raw value, and any other type throws IllegalStateException.
     */
    private static int getTableWidth(Table table)
    {
        // Only the first row's preferred width is read as the table width.
        final PreferredWidth preferredWidth = table.getFirstRow().getRowProperties().getPreferredWidth();
        if (preferredWidth == null)
            return 0;

        switch (preferredWidth.getType())
        {
            case PreferredWidthType.PERCENT:
                if (!hasContainerWidth(table))
                    throw new LayoutException("Cannot determine container width for a table with table width in percents.");

                // For example, a container width of 9000 and a raw value of 2500 give 4500.
                return NodeUtils.getContainerWidth(table) * preferredWidth.getRawValue() / 5000;
            case PreferredWidthType.AUTO:
                return preferredWidth.getRawValue();
            case PreferredWidthType.POINTS:
                return preferredWidth.getRawValue();
        }

        throw new IllegalStateException("Unexpected preferred width type.");
    }

    /**
     * An autofit nested table needs a percent or fixed parent grid; a non-autofit one needs a
     * percent parent grid.
     */
    private static boolean hasContainerWidth(Table table)
    {
        if (table.isNestedTable())
        {
            final Table parentTable = (Table) table.getAncestor(NodeType.TABLE);
            parentTable.getAllowAutoFit();
            table.getAllowAutoFit();
            final GridAttr parentGrid = parentTable.getTableFormat().getGridAttr();
            return table.getAllowAutoFit()
                    ? GridAttr.isPercentOrFixedType(parentGrid)
                    : GridAttr.isPercentType(parentGrid);
        }

        // A table that is not nested has a container width unless it sits in a comment or its
        // leading paragraph reports an indent attribute.
        return isTopLevel(table);
    }

    static boolean isTopLevel(Table table)
    {
        final Node outerParent = table.getOuterParentNode();
        // A table whose outer parent is a comment never has a container width.
        if (outerParent.getNodeType() == NodeType.COMMENT)
            return false;

        final Paragraph leadingParagraph = findLeadingParagraph(table);
        // With no leading paragraph, for example when the first cell starts with something else,
        // the table counts as top level.
        return leadingParagraph == null || !isFirstInCell(leadingParagraph);
    }

    /**
     * Descends through the first cell of each leading nested table that has cells, until it
     * reaches a node that is not a table. The table passed in must have a first row with a first
     * cell.
     */
    private static Paragraph findLeadingParagraph(Table table)
    {
        Node leadingChild = table;
        do
        {
            // Each step reads the first row's first cell. The loop only continues into tables for
            // which hasCells is true.
            leadingChild = ((Table) leadingChild).getFirstRow().getFirstCell().getFirstNonBlankCompositeChild();
        }
        while (leadingChild != null && leadingChild.getNodeType() == NodeType.TABLE
                && ((Table) leadingChild).hasCells());

        if (leadingChild != null && leadingChild.getNodeType() == NodeType.PARAGRAPH)
            return (Paragraph) leadingChild;

        return null;
    }

    private static boolean isFirstInCell(Paragraph paragraph)
    {
        return paragraph.buildParaProps(1).hasIndentAttr();
    }

    /**
     * Four cases: a share of 0 means there is no target; equal totals need nothing; a smaller
     * total grows every point column proportionally; a larger total shrinks only the slack above
     * minimums. For example, columns 600/min 200 and 400/min 200 against 700 become 400 and 300.
     * With no slack, columns stay at their minimums even above the target.
     */
    private static void growTo(ColumnModel grid, int accumulatedPoints, int fallbackRewidthTotal, int gridSharePoints)
    {
        // With no table width and no percent columns, the share is 0, so the point columns keep
        // their widths raised to their minimums.
        if (gridSharePoints == 0)
            return;

        if (accumulatedPoints == gridSharePoints)
            return;

        if (accumulatedPoints < gridSharePoints)
        {
            // Here applyIntWidths divides by accumulatedPoints, so each point column is multiplied
            // by share over total. For example, 1000 and 2000 against a share of 6000 become 2000
            // and 4000.
            applyIntWidths(grid, gridSharePoints, accumulatedPoints, null);
            return;
        }

        // The slack is the points above the summed minimums. It becomes the divisor in scaleRange,
        // and with no slack nothing changes.
        final int extraPointsAvailable = accumulatedPoints - fallbackRewidthTotal;
        if (extraPointsAvailable > 0)
            scaleColumns(grid, extraPointsAvailable, fallbackRewidthTotal, gridSharePoints, false);
    }

    /**
     * Scales every point-width column with no nonzero override by scalingPoints /
     * extraPointsAvailable. For example, 1000 and 2000 scaled by 6000/3000 become 2000 and 4000.
     * Columns with a nonzero override keep their width, and the override value itself is never
     * written.
     */
    static void applyIntWidths(ColumnModel grid, int scalingPoints, int extraPointsAvailable, int[] overrideWidths)
    {
        // A length mismatch is rejected before any column is changed.
        if (overrideWidths != null && overrideWidths.length != grid.getCount())
            throw new IllegalArgumentException("Parameter lengths do not match.");

        final int[] remainders = new int[grid.getCount()];
        int gainTotalSoFar = 0;

        for (int i = 0; i < grid.getCount(); i++)
        {
            final boolean keepCurrent =
                    overrideWidths == null || overrideWidths[i] == 0;
            if (keepCurrent)
            {
                final ColumnInfo colInfo = grid.getColumn(i);
                // Percent columns are never rescaled here, even when they have no override.
                if (!colInfo.hasPercentWidth())
                {
                    final int gain =
                            DoubleUtil.quotient(colInfo.getPointWidth() * scalingPoints, extraPointsAvailable);
                    remainders[i] = DoubleUtil.remainder(colInfo.getPointWidth() * scalingPoints, extraPointsAvailable);
                    colInfo.setPointWidth(gain);
                    gainTotalSoFar += gain;
                }
            }
        }

        // Rounding losses are handed back one point at a time, so the total moves closer to
        // scalingPoints.
        distributeRemainder(grid, remainders, gainTotalSoFar - scalingPoints);
    }

    /**
     * Moves one point at a time toward a zero overshoot. The step is -1 when over and +1 when
     * under, and only columns whose stored remainder equals that step are touched, so the
     * overshoot can stay nonzero.
     */
    static void distributeRemainder(ColumnModel grid, int[] remainders, int overshoot)
    {
        int targetTotal = overshoot;
        // An overshoot of 0 picks +1, but the loop ends at once because targetTotal is already 0.
        final int adjustDirection = targetTotal > 0 ? -1 : 1;

        for (int i = 0; i < remainders.length && targetTotal != 0; i++)
        {
            // For example, an overshoot of 2 with remainders 0, -1, -1, -1 lowers the second and
            // third columns by one point each and then stops.
            if (remainders[i] == adjustDirection)
            {
                grid.getColumn(i).setPointWidth(
                        grid.getColumn(i).getPointWidth() + adjustDirection);
                targetTotal += adjustDirection;
            }
        }
    }

    /**
     * Turns percent shares into points for columns up to productiveEnd. With point columns
     * present, percents are taken out of the full 5000; otherwise out of their own sum, so they
     * fill the share. For example, a share of 6000 with a single 2500 column and no point columns
     * gives it 6000. Returns the points used by percent columns, and the caller subtracts them
     * from the share.
     */
    private static int shrinkColumns(ColumnModel grid, int accumulatedPercent, int gridSharePoints, int productiveEnd, int fallbackRewidthTotal)
    {
        // When point columns exist, the percents are taken out of 5000. For example, a 2500 column
        // with a share of 6000 gets 3000, and the rest is left for the point columns.
        final int totalPercent = (fallbackRewidthTotal > 0 ? 5000 : accumulatedPercent);
        // The count starts with every column up to productiveEnd and loses point columns and
        // pinned percent columns. spreadRemainder divides the overshoot among the columns that
        // remain.
        int productiveColumnCount = productiveEnd + 1;
        int accumulatedRewidth = 0;
        final int[] remainders = new int[productiveEnd + 1];
        // renormalization starts at the point columns' minimums and adds each percent column's
        // points, so the overshoot compares the whole width with the share.
        int renormalization = fallbackRewidthTotal;

        for (int i = 0; i <= productiveEnd; i++)
        {
            final ColumnInfo colInfo = grid.getColumn(i);
            if (!colInfo.hasPercentWidth())
            {
                productiveColumnCount--;
                continue;
            }

            int newWidthPoints = DoubleUtil.quotient(gridSharePoints * colInfo.getPercentWidth(), totalPercent);
            int remainder = DoubleUtil.remainder(gridSharePoints * colInfo.getPercentWidth(), totalPercent);
            // A column whose share would not exceed its minimum is pinned to the minimum and drops
            // out of the productive count; its deficit must later come out of the others.
            if (newWidthPoints <= colInfo.getContentWidths().getMinContentWidth())
            {
                // For example, a share of 1000 and a 1000 column with minimum 400 compute 200. The
                // column is pinned to 400, which adds 200 to the deficit.
                accumulatedRewidth += colInfo.getContentWidths().getMinContentWidth() - newWidthPoints;
                newWidthPoints = colInfo.getContentWidths().getMinContentWidth();
                productiveColumnCount--;
                remainder = 0;
            }

            renormalization += newWidthPoints;
            colInfo.setPointWidth(newWidthPoints);
            remainders[i] = remainder;
        }

        final int overshoot = renormalization - gridSharePoints;
        // With pinned or point columns present, the overshoot is taken from unpinned columns;
        // otherwise only the rounding remainders are adjusted.
        if (accumulatedRewidth > 0 || fallbackRewidthTotal > 0)
        {
            final int remainingUnspread =
                    spreadRemainder(grid, productiveEnd, productiveColumnCount, overshoot);
            // Only what spreadRemainder absorbed is taken off, so points it could not absorb stay
            // in the returned total.
            renormalization -= overshoot - remainingUnspread;
        }
        else
        {
            distributeRemainder(grid, remainders, overshoot);
        }

        // The point columns' minimums are excluded. For example, a renormalization of 7000 with
        // minimums of 1000 returns 6000.
        return renormalization - fallbackRewidthTotal;
    }

    /**
     * Spreads a positive overshoot evenly over columns not yet at their minimum, the first
     * remaining % count of them taking one extra point. For example, 7 over 3 columns takes 3, 2,
     * 2. A column that would reach its minimum is pinned there, and its shortfall is carried to
     * the next column and to another pass with one column fewer. Returns what could not be
     * absorbed; zero or negative input changes nothing.
     */
    static int spreadRemainder(ColumnModel grid, int productiveEnd, int productiveCount, int remainingSpread)
    {
        int remaining = remainingSpread;
        int adjustedColumns = productiveCount;
        // Each pass divides what is left evenly over the columns still counted as above their
        // minimum.
        while (remaining > 0 && adjustedColumns > 0)
        {
            final int gain = remaining / adjustedColumns;
            int extraCount = remaining % adjustedColumns;
            // remaining is reused as the carry within a pass, so the next pass starts only with
            // the shortfall left by the last column it adjusted.
            remaining = 0;
            for (int i = 0; i <= productiveEnd; i++)
            {
                final ColumnInfo colInfo = grid.getColumn(i);
                colInfo.getPointWidth();
                colInfo.getContentWidths().getMinContentWidth();
                final boolean atMinWidth =
                        colInfo.getPointWidth() == colInfo.getContentWidths().getMinContentWidth();
                if (!atMinWidth)
                {
                    final int extraGain = ((extraCount > 0) ? 1 : 0);
                    extraCount--;
                    int newWidth = (colInfo.getPointWidth() - gain) - extraGain - remaining;
                    if (newWidth <= colInfo.getContentWidths().getMinContentWidth())
                    {
                        remaining = colInfo.getContentWidths().getMinContentWidth() - newWidth;
                        newWidth = colInfo.getContentWidths().getMinContentWidth();
                        // Each pin lowers the count. The loop stops when the count reaches 0, even
                        // if points remain.
                        adjustedColumns--;
                    }
                    else
                    {
                        remaining = 0;
                    }

                    colInfo.setPointWidth(newWidth);
                }
            }
        }

        return remaining;
    }

    private void applyToTable(Table table)
    {
        final NodeCollection rows = table.getRows();

        // Merging runs first, so the cells paired with spans below are the ones left after
        // merging.
        table.mergeHorizontalCells();
        int rowIdx = 0;
        // Row groups omit rows without cells, so rowIdx skips those rows to stay aligned. Cells
        // are then paired with spans by position.
        for (RowGrid rangeGrp : this.rowGroups)
        {
            Row row;
            do
            {
                row = (Row) rows.get(rowIdx++);
            }
            while (row.getCells().getCount() == 0);

            applyRowWidth(rangeGrp.getRowWidth().getSpacing(), row.getRowProperties());

            final NodeCollection cells = row.getCells();
            int cellIdx = 0;
            // Cell columns start after the row's leading spacing columns.
            int startColumn = rangeGrp.getRowWidth().getSpacing();
            for (CellSpan cellGrp : rangeGrp.getCellWidths())
            {
                final Cell cell = (Cell) cells.get(cellIdx++);
                // The cell width is the sum of the column point widths from startColumn over the
                // cell's span.
                final int points = this.grid.sumPointWidths(startColumn, cellGrp.getSpacing());
                cell.getCellAttributes().setLocal(3010, Integer.valueOf(points));

                cell.getCellAttributes().setGridSpan(cellGrp.getSpacing());

                // Only an auto preferred width is replaced; explicit ones are kept.
                if (cell.getCellAttributes().getPreferredWidth().isAuto())
                    cell.getCellAttributes()
                            .setPreferredWidth(cellGrp.getPreferredWidth());

                startColumn += cellGrp.getSpacing();
            }

            applyCellWidth(rangeGrp.getTrailingWidth(), row.getRowProperties());
        }

        // The grid is stored after every row is written. Kind 5 makes a later applyGrid call
        // recalculate this table instead of keeping the grid.
        table.getTableFormat().setLocal(5103, this.grid.toPointWidths());
        table.getTableFormat().getGridAttr().setKind(5);
    }

    /**
     * Records each cell's column span on the cell itself.
     */
    private void clearWidthMarks()
    {
        for (RowGrid rangeGrp : this.rowGroups)
        {
            for (CellSpan cellGrp : rangeGrp.getCellWidths())
            {
                cellGrp.getCell().getCellAttributes().setLocal(3999,
                        Integer.valueOf(cellGrp.getSpacing()));
            }
        }
    }

    /**
     * Leading spacing columns become the row indent in points. Otherwise, indent values that are
     * already set are reset to 0.
     */
    private void applyRowWidth(int spacing, PropertyCollection rowProps)
    {
        // For example, a spacing of 2 over columns of 1440 and 720 gives an indent of 2160, with 2
        // stored at 5104.
        final int rowInset = (spacing > 0) ? this.grid.sumPointWidths(0, spacing) : 0;
        if (rowInset > 0)
        {
            rowProps.setLocal(4250, rowInset);
            rowProps.setLocal(5104, spacing);
            return;
        }

        // Only values that are already set are reset, so rows without them do not gain an explicit
        // zero.
        if (rowProps.getGridBefore() != 0)
            rowProps.setLocal(5104, 0);

        if (rowProps.getWidthBeforeRaw() != 0)
            rowProps.setLocal(4250, 0);
    }

    private static void applyCellWidth(CellSpan cellGrp, PropertyCollection rowProps)
    {
        // A trailing width of 0 or less clears the after values instead.
        final int points = cellGrp.getPreferredWidth().getPointsValue();
        if (points > 0)
        {
            rowProps.setLocal(4260, points);
            cellGrp.getSpacing();
            // Records at least one trailing column whenever a trailing width exists.
            rowProps.setLocal(5105, Math.max(1,
                    cellGrp.getSpacing()));
        }
        else
        {
            cellGrp.getSpacing();

            if (rowProps.getGridAfter() != 0)
                rowProps.setLocal(5105, 0);

            if (rowProps.getWidthAfterRaw() != 0)
                rowProps.setLocal(4260, 0);
        }
    }

    private boolean isSimpleLayout()
    {
        // Either a fixed grid from the calculator or a mix of percent and point columns makes the
        // layout complex.
        final boolean complex = this.fixedLayout || this.widthsCalculated;

        if (this.hasAutofitWidth && !complex)
            return true;

        return false;
    }

    private boolean hasNoWidth()
    {
        return this.tableWidth == 0;
    }

    /**
     * For each percent cell, derives the container width it implies. For example, 1440 * 5000 /
     * 2500 gives 2880. Returns 0 whenever a table width is set.
     */
    private int maxRelativeWidth()
    {
        hasNoWidth();
        if (!hasNoWidth())
            return 0;

        int maxWidth = 0;
        for (RowGrid rangeGrp : this.rowGroups)
        {
            for (CellSpan cellGrp : rangeGrp.getCellWidths())
            {
                if (cellGrp.getPreferredWidth().isPercent())
                {
                    final int containerWidth =
                            cellGrp.getLeftMargin() * 5000
                                    / cellGrp.getPreferredWidth().getRawValue();
                    // The widest implied container wins, so the most demanding percent cell sets
                    // the cap used in distributeWidths.
                    if (containerWidth > maxWidth)
                        maxWidth = containerWidth;
                }
            }
        }

        return maxWidth;
    }

    /**
     * Row groups in table order, only for rows with cells. applyToTable pairs them with rows in
     * this order.
     */
    private ArrayList<RowGrid> rowGroups;

    private ColumnModel grid;

    /**
     * Prior column widths, or null when none were found. They are passed to the calculator.
     */
    private IntList2 gridColumns;

    private boolean autofitToFirstFixed;

    /**
     * The table width as resolved by getTableWidth, 0 when no preferred width is set.
     */
    private int tableWidth;

    /**
     * True when the calculator returned a grid of kind 2, recorded before buildGrid sets kind 3.
     */
    private boolean fixedLayout;

    /**
     * Set when percent and point columns are mixed. This flag or fixedLayout makes isSimpleLayout
     * false.
     */
    private boolean widthsCalculated;

    private boolean hasAutofitWidth;
}
