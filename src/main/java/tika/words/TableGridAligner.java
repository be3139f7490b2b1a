/*
 * Merges runs of adjacent sibling tables whose first rows share layout into one table, optionally
 * first putting them on a shared column grid. Tables are expected in document order. A table whose
 * next sibling (skipping markers) matches is added to the cluster on top of tableStack, and null
 * is returned. The first table that does not continue the run closes its parent's cluster: the
 * cluster is popped, aligned and merged into its first table. Alignment gathers column-edge
 * positions from every table's stored grid and every row's cells, rewrites row and cell grid
 * properties against that union, and stores the resulting widths on the base table.
 */
package tika.words;

import tika.words.internal.IntList2;
import tika.words.internal.ObjectStack;
import tika.words.internal.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

final class TableGridAligner
{
    final Table alignTableWithGrid(Table table) throws Exception
    {
        return alignTables(table, true);
    }

    final Table alignTable(Table table) throws Exception
    {
        return alignTables(table, false);
    }

    // Returns null while the table is only collected for a later merge.
    private Table alignTables(Table table, boolean alignWithGrid) throws Exception
    {
        // A matching next sibling means the run continues, so this table waits in the cluster
        // until the run's last table arrives.
        if (isPrecededByAlignedTable(table))
        {
            collectTable(table);
            return null;
        }

        // With no open cluster for this parent the table stands alone and is returned untouched,
        // so a non-null result is not always a merged table.
        if (!hasSameParentAsTop(table))
        {
            return table;
        }

        // The popped cluster is the run this table ends; its first table becomes the merge target
        // and is what the caller gets back.
        ArrayList tableCluster = (ArrayList)tableStack.pop();
        int tableCnt = tableCluster.size();
        Table baseTable = (Table)tableCluster.get(0);
        tika.words.internal.CollectionUtil.addTo(tableCluster, table);
        if (alignWithGrid)
        {
            // Order matters here: these three steps read each table's stored grid (property 5107),
            // which is overwritten on the base table only afterwards.
            SparseArray evenWidths = computeGridBoundaries(tableCluster);
            SparseArray oddWidths = remapGridCells(tableCluster, evenWidths);
            applyGridWidths(tableCluster, oddWidths);

            IntList2 grid = buildWidthDeltas(oddWidths);
            ColumnWidthsAttr gridAttr = new ColumnWidthsAttr(grid);
            baseTable.getTableFormat().putProperty(5107, gridAttr);
        }
        mergeTables(tableCluster);
        return baseTable;
    }

    private void collectTable(Table table)
    {
        // An empty stack or a top cluster from another parent starts a new cluster, so runs under
        // different parents are kept apart on the stack.
        if (!hasSameParentAsTop(table))
        {
            tableStack.push(new ArrayList());
        }
        ArrayList tableCluster = (ArrayList)tableStack.peek();
        tika.words.internal.CollectionUtil.addTo(tableCluster, table);
    }

    /**
     * Comparing only the first table of the top cluster suffices because tables are added to a
     * cluster only under that same parent.
     */
    private boolean hasSameParentAsTop(Table table)
    {
        if (tableStack.size() == 0)
        {
            return false;
        }
        ArrayList tableCluster2 = (ArrayList)tableStack.peek();
        int tableCnt2 = tableCluster2.size();
        Table baseTable2 = (Table)tableCluster2.get(0);

        if (baseTable2.getParentNode() == table.getParentNode())
        {
            return true;
        }
        return false;
    }

    /**
     * Only first rows are compared: both tables need cells, and the rows must agree on the listed
     * row properties and on hasSameFormatting.
     */
    private static boolean sameFirstRowLayout(Table table1, Table table2)
    {
        if (!table1.hasCells() || !table2.hasCells())
            return false;
        Row row2 = table1.getFirstRow();
        Row row1 = table2.getFirstRow();
        if (!row2.getRowProps().sameProperties(row1.getRowProps(), sortedPropertyIds))
            return false;
        if (!row2.hasSameFormatting(row1))
            return false;
        return true;
    }

    /**
     * The node checked is the next sibling, skipping markers, and it is compared only when its
     * node type is 5.
     */
    private static boolean isPrecededByAlignedTable(Table table)
    {
        Node t1 = table.getNextSiblingSkippingMarkers();
        boolean isTable = t1 != null && t1.getNodeType() == 5;
        boolean samePropTables = isTable && sameFirstRowLayout(table, (Table)t1);
        return samePropTables;
    }

    /**
     * Each later table's children move into the table just before it, and the emptied table is
     * removed, so the next table in the cluster then follows the grown table. Detached tables, or
     * tables not preceded by a Table, are skipped.
     */
    private static void mergeTables(ArrayList tableCluster) throws Exception
    {
        Table baseTable = (Table)tableCluster.get(0);

        for (int i = 1; i < tableCluster.size(); i++)
        {
            Table t = (Table)tableCluster.get(i);
            if (t.getParentNode() == null)
                continue;
            Table before = (Table)tika.words.internal.CollectionUtil.cast(t.getPreviousSiblingSkippingMarkers(), tika.words.Table.class);
            if (before == null)
                continue;
            before.insertRangeAfter(before.getNextSibling(), t, before.getLastChild());
            while (t.getFirstChild() != null)
                before.appendChild(t.getFirstChild());

            t.remove();

            // After each merge, the receiving table's grid attribute, when present, is set to type
            // 4.
            TableGridAttr gridAttr = before.getTableFormat().getGridAttr();
            if (gridAttr != null)
                gridAttr.setType(4);
                    }

    }

    /**
     * Example: if valueAt yields 0, 1440 and 3600, the widths are 1440 and 2160. Fewer than two
     * entries give an empty list, and Math.max keeps the capacity non-negative.
     */
    private static IntList2 buildWidthDeltas(SparseArray gridKeys)
    {
        IntList2 gridWidths = new IntList2(Math.max(gridKeys.getCount() - 1, 0));
        for (int i = 1; i < gridKeys.getCount(); i++)
            gridWidths.add(gridKeys.valueAt(i) - gridKeys.valueAt(i - 1));
        return gridWidths;
    }

    /**
     * Each table contributes its left offset and the running sums of its stored widths as keys,
     * and containsKey keeps each position once. Example: offset 100 with widths 1000 and 2000 adds
     * 100, 1100 and 3100.
     */
    private static SparseArray computeGridBoundaries(ArrayList tableCluster)
    {
        SparseArray maxGridKeys = new SparseArray();
        for (Iterator iterator = tableCluster.iterator(); iterator.hasNext();)
        {
            Table t = (Table)iterator.next();
            IntList2 customWidths = getStoredGrid(t);
            Table table = t;
            int tableOffset = getTableOffset(table, false);
            if (!maxGridKeys.containsKey(tableOffset))
                maxGridKeys.set(tableOffset, (Object)null);
            int boundary = tableOffset;
            for (int n = 0; n < customWidths.getCount(); n++)
            {
                boundary += customWidths.get(n);
                if (!maxGridKeys.containsKey(boundary))
                    maxGridKeys.set(boundary, (Object)null);
                    }

                }

        return maxGridKeys;
    }

    /**
     * A table without property 5107 yields an empty list, so only its offset and the default
     * widths in sumGridWidths count for it.
     */
    private static IntList2 getStoredGrid(Table table)
    {
        ColumnWidthsAttr gridAttr = (ColumnWidthsAttr)table.getTableFormat().getProperty(5107);
        IntList2 grid = gridAttr != null ? gridAttr.columnWidths : new IntList2();
        TableGrid.fixNegativeWidths(grid);
        return grid;
    }

    /**
     * Starts from the positions of computeGridBoundaries and adds the edge after each row's
     * skipped leading columns plus every cell's right edge. Example: grid 1000, 2000, offset 100,
     * gridBefore 1 and one cell spanning 1 add 1100 and 3100.
     */
    private static SparseArray remapGridCells(ArrayList tableCluster, SparseArray evenWidths)
    {
        SparseArray oddWidths = new SparseArray(evenWidths.getCount());
        for (int i = 0; i < evenWidths.getCount(); i++)
            oddWidths.put(evenWidths.valueAt(i), null);

        for (Iterator iterator = tableCluster.iterator(); iterator.hasNext();)
        {
            Table table = (Table)iterator.next();
            IntList2 grid = getStoredGrid(table);
            Table table1 = table;
            int tableOffset = getTableOffset(table1, false);
            for (Iterator rowIterator = table.getRows().iterator(); rowIterator.hasNext();)
            {
                Row row = (Row)rowIterator.next();
                int cellsBefore = 0;
                int gridBefore = row.getRowProps().getGridBefore();
                int gridAfter = 0;
                // cellsBefore and gridAfter are still zero, so this is the width of the first
                // gridBefore columns.
                int widthAfter = sumGridWidths(grid, cellsBefore, gridAfter, gridBefore);
                int k = widthAfter + tableOffset;
                if (!oddWidths.containsKey(k))
                    oddWidths.set(k, (Object)null);
                cellsBefore += gridBefore;
                gridAfter += widthAfter;
                for (Iterator cellIterator = row.getCells().iterator(); cellIterator.hasNext();)
                {
                    Cell cell = (Cell)cellIterator.next();
                    int gridSpan = cell.getCellAttrs().getGridSpan();
                    widthAfter = sumGridWidths(grid, cellsBefore, gridAfter, gridSpan);
                    k = widthAfter + tableOffset;
                    if (!oddWidths.containsKey(k))
                        oddWidths.set(k, (Object)null);
                    cellsBefore += gridSpan;
                    gridAfter = widthAfter;
                    }

                }

            }

        return oddWidths;
    }

    /**
     * gridKeys must not be empty, since its last entry gives the right edge of the shared grid.
     */
    private static void applyGridWidths(ArrayList tableCluster, SparseArray gridKeys)
    {
        int lastIndex = gridKeys.getCount() - 1;
        int gridEnd = gridKeys.valueAt(lastIndex);
        int baseLeftIndent = ((Table)tableCluster.get(0)).getFirstRow().getRowProps().getLeftIndent();

        for (Iterator iterator = tableCluster.iterator(); iterator.hasNext();)
        {
            Table table = (Table)iterator.next();
            IntList2 grid = getStoredGrid(table);
            Table table1 = table;
            int tableOffset = getTableOffset(table1, false);
            int leftIndent = table.getFirstRow().getRowProps().getLeftIndent();
            int deltaOffset = tableOffset;
            // The table's left edge is the start for rows with no skipped leading columns.
            int lastWidth = gridKeys.getValue(deltaOffset);
            for (Iterator rowIterator = table.getRows().iterator(); rowIterator.hasNext();)
            {
                Row row = (Row)rowIterator.next();
                int cellsBefore = 0;
                int gridBefore = row.getRowProps().getGridBefore();
                int gridAfter = 0;
                int widthAfter = 0;
                int rowLastWidth = lastWidth;
                if (gridBefore > 0)
                {
                    widthAfter = sumGridWidths(grid, cellsBefore, gridAfter, gridBefore);
                    deltaOffset = widthAfter + tableOffset;
                    rowLastWidth = gridKeys.getValue(deltaOffset);
                }
                // Property 5104 receives the lookup for where the row's first cell begins.
                row.getRowProps().putProperty(5104, rowLastWidth);
                cellsBefore += gridBefore;
                gridAfter += widthAfter;
                for (Iterator cellIterator = row.getCells().iterator(); cellIterator.hasNext();)
                {
                    Cell cell = (Cell)cellIterator.next();
                    int gridSpan = cell.getCellAttrs().getGridSpan();
                    widthAfter = sumGridWidths(grid, cellsBefore, gridAfter, gridSpan);
                    deltaOffset = widthAfter + tableOffset;
                    int gridWidth = gridKeys.getValue(deltaOffset);
                    // The adjustment is the difference between the getValue results at the cell's
                    // right and left edges.
                    cell.getCellAttrs().setWidthAdjust(gridWidth - rowLastWidth);
                    // Fixed-layout tables with an auto preferred width get the cell's width in the
                    // stored grid. For example, running widths 1000 to 3000 give 2000.
                    if (!table.getAllowAutoFit() && cell.getCellAttrs().getPreferredWidth().isAuto())
                        cell.getCellAttrs().setPreferredWidth(PreferredWidth.fromRawPoints(widthAfter - gridAfter));
                    cellsBefore += gridSpan;
                    gridAfter = widthAfter;
                    rowLastWidth = gridWidth;
                    }

                // Pad the row so it reaches the right edge of the shared grid.
                int gridAfter2 = gridEnd - (gridAfter + getTableOffset(table, true));
                // A negative indent counts as zero here. Example: gridEnd 5000, row width 3000 and
                // offset 100 add 1900 as grid-after width, with 5105 set to lastIndex minus the
                // last lookup.
                if (gridAfter2 > 0)
                {
                    row.getRowProps().addGridAfter(gridAfter2);
                    row.getRowProps().putProperty(5105, lastIndex - rowLastWidth);
                }
            }

        }

    }

    /**
     * Adds a cell-based offset to the first row's left indent. It is half the first cell's width
     * under the compatibility setting, otherwise getCellOffset. Example: indent 720 and a 200-wide
     * cell give 820. Every table passed needs a first row.
     */
    private static int getTableOffset(Table table, boolean after)
    {
        int tableOffset = table.getFirstRow().getRowProps().getLeftIndent();
        if (after && tableOffset < 0)
            tableOffset = 0;
        int cellOffset = 0;
        Cell cell = table.getFirstRow().getFirstCell();
        if (cell != null)
        {
            if (table.getDocument().getSettings().compat.usesTableOffsetCompat())
                cellOffset = getCellPadding(cell);
            else
                cellOffset = getCellOffset(cell);
        }
        tableOffset += cellOffset;
        return tableOffset;
    }

    /**
     * Tables whose parent is a section use half the cell width; others shift left by the larger of
     * the cell's left edge and that half.
     */
    private static int getCellOffset(Cell cell)
    {
        Cell cell1 = cell;
        int cellOffset;
        if (cell.getParentRow().getParentTable().isParentSection())
            cellOffset = getCellPadding(cell);
        else
            cellOffset = -Math.max(NodeUtils.getCellLeftEdge(cell), getCellPadding(cell));
        return cellOffset;
    }

    private static int getCellPadding(Cell cell)
    {
        int cellWidth = NodeUtils.getCellWidth(cell);
        // Half the width reported by NodeUtils.getCellWidth.
        int padding = tika.words.internal.MathUtil.divideBy(cellWidth, 2);
        return padding;
    }

    // Columns beyond the stored grid count with a default width of 360.
    private static int sumGridWidths(IntList2 grid, int startCell, int startWidth, int cellCnt)
    {
        // Adds cellCnt widths, starting at column startCell, onto startWidth. Example: grid 1000,
        // start 0, count 2 gives 1360.
        int aggregateWidth = startWidth;
        for (int i = 0; i < cellCnt; i++)
        {
            int gridIndex = startCell + i;
            int cellWidth = gridIndex >= grid.getCount() ? 360 : grid.get(gridIndex);
            aggregateWidth += cellWidth;
        }

        return aggregateWidth;
    }

    /**
     * A stack of open clusters, each a list of same-parent tables with the merge target first,
     * kept across calls.
     */
    private ObjectStack tableStack = new ObjectStack();
    /**
     * Row property ids compared between first rows by sameFirstRowLayout.
     */
    private static int sortedPropertyIds[] = {
        4060, 4080, 4070, 4090, 4260, 4400, 4360, 4050, 4040, 4240, 
        4320, 4230, 4120, 4100, 4020, 5107, 5110, 5106, 5105
    };

    static
    {
        // Sorted once at class load, so sameProperties always receives the ids in ascending order.
        Arrays.sort(sortedPropertyIds);
    }
}
