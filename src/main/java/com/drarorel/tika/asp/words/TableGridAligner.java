/*
 * Merges a run of adjacent sibling tables into the first table of the run, when each table's first
 * row has the same row properties and formatting as the next table's first row. It can also build
 * one shared column grid for the run. processTable holds each table whose next sibling continues
 * its grid on tableStack. When a table ends the run, the group is popped. In layout mode the code
 * then collects every column and cell edge, rewrites row grid indices, cell spans and trailing
 * widths, and stores the merged widths on the first table. Last, it moves every row into that
 * first table. Edges are measured as the table offset plus summed grid widths, so all tables share
 * one coordinate line.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.ObjectStack;

import java.util.ArrayList;
import java.util.Arrays;

final class TableGridAligner {
    /**
     * Merges the run ending at this table and also rebuilds the shared grid. Returns null while
     * the table is held for a later merge, the group's first table after a merge, or the table
     * itself when no open group shares its parent.
     */
    final Table layoutTable(Table table) throws Exception {
        return processTable(table, true);
    }

    /**
     * Works like layoutTable but only joins the rows. Grid widths, spans and row grid indices are
     * left as they are.
     */
    final Table collectTable(Table table) throws Exception {
        return processTable(table, false);
    }

    private Table processTable(Table table, boolean storeWidths) throws Exception {
        // A table whose next sibling continues its grid is held instead of returned, so the run is
        // merged only once its last table arrives.
        if (isGridContinuation(table)) {
            pushTableGroup(table);
            return null;
        }
        if (!isSameTableGroup(table))
            return table;
        ArrayList tables = this.tableStack.pop();
        Table table2 = (Table) tables.get(0);
        // The current table is the last one of the run, because its next sibling does not continue
        // the grid.
        NodeUtils.addItem(tables, table);
        if (storeWidths) {
            IntKeyMap gridBoundaries = collectGridBoundaries(tables);
            IntKeyMap rowBoundaries = collectRowBoundaries(tables, gridBoundaries);
            applyGridWidths(tables, rowBoundaries);
            // The stored widths are the gaps between adjacent boundaries. For example, boundaries
            // -108, 892 and 1500 give widths 1000 and 608.
            ColumnWidthsAttr widthsAttr = new ColumnWidthsAttr(toWidthDeltas(rowBoundaries));
            table2.getTableFormat().setLocal(5107, widthsAttr);
        }
        // Rows are joined only after the grid work, which reads each table's own rows, first row
        // and 5107 widths.
        joinTableRows(tables);
        return table2;
    }

    private void pushTableGroup(Table table) {
        // A new group is opened only when the top group has a different parent. Otherwise the
        // table joins the run already on the stack.
        if (!isSameTableGroup(table))
            this.tableStack.push(new ArrayList());
        ArrayList tables = (ArrayList) this.tableStack.peek();
        NodeUtils.addItem(tables, table);
    }

    private boolean isSameTableGroup(Table table) {
        if (this.tableStack.size() == 0)
            return false;
        ArrayList tables = (ArrayList) this.tableStack.peek();
        Table table2 = (Table) tables.get(0);
        // Only parent nodes are compared, so a group is identified by the parent of its first
        // table.
        if (table2.getParentNode() == table.getParentNode())
            return true;
        return false;
    }

    private static boolean hasMatchingGrid(Table first, Table second) {
        if (!first.hasCells() || !second.hasCells())
            return false;
        Row firstRow = first.getFirstRow();
        Row otherRow = second.getFirstRow();
        // Both tables need cells. Their first rows must then agree on every id in propertyIds and
        // in formatting.
        if (!firstRow.getRowProperties().sameAs(otherRow.getRowProperties(), propertyIds))
            return false;
        if (!firstRow.hasSameFormatting(otherRow))
            return false;
        return true;
    }

    private static boolean isGridContinuation(Table table) {
        Node node = table.getNextNonMarkupSibling();
        boolean isTable = (node != null) && (node.getNodeType() == NodeType.TABLE);
        return (isTable) && (hasMatchingGrid(table, (Table) node));
    }

    private static void joinTableRows(ArrayList<Table> tables) throws Exception {
        int size = tables.size();
        Table table1 = tables.get(0);
        for (int i = 1; i < size; i++) {
            Table table2 = tables.get(i);
            // Tables that are no longer attached to a parent are skipped.
            if (table2.getParentNode() != null) {
                Table table3 = NodeUtils.safeCast(table2.getPreviousNonMarkupSibling(), Table.class);
                // Rows go into the table just before table2. If that sibling is not a Table,
                // table2 is left as it is.
                if (table3 == null) continue;
                table3.moveRangeAfter(table3.getNextSibling(), table2, table3.getLastChild());
                // Rows are appended one at a time until table2 is empty, and then the empty table
                // is removed.
                while (table2.getFirstChild() != null)
                    table3.appendChild(table2.getFirstChild());
                table2.remove();
                GridAttr gridAttr = table3.getTableFormat().getGridAttr();
                if (gridAttr != null)
                    gridAttr.setKind(4);
            }
        }
    }

    private static IntList2 toWidthDeltas(IntKeyMap<Object> boundaries) {
        // A map with n keys gives n-1 widths. An empty map gives an empty list, because the
        // capacity is clamped at zero.
        IntList2 intList2 = new IntList2(Math.max(boundaries.getCount() - 1, 0));
        for (int i = 1; i < boundaries.getCount(); i++)
            intList2.add(boundaries.getKeyAt(i) - boundaries.getKeyAt(i - 1));
        return intList2;
    }

    private static IntKeyMap<Object> collectGridBoundaries(ArrayList<Table> tables) throws Exception {
        IntKeyMap intKeyMap = new IntKeyMap();
        for (Table table : tables) {
            IntList2 widths = getGridWidths(table);
            // The offset is not clamped here, so a negative left indent places boundaries below
            // zero. For example, offset -108 with widths 1000 and 2000 adds -108, 892 and 2892.
            // Keys already added by earlier tables are not added twice.
            int offset = getTableOffset(table, false);
            if (!intKeyMap.containsKey(offset))
                intKeyMap.set(offset, null);
            int pos = offset;
            for (int i = 0; i < widths.getCount(); i++) {
                pos += widths.get(i);
                if (!intKeyMap.containsKey(pos))
                    intKeyMap.set(pos, null);
            }
        }
        return intKeyMap;
    }

    private static IntList2 getGridWidths(Table table) throws Exception {
        ColumnWidthsAttr widthsAttr = (ColumnWidthsAttr) table.getTableFormat().get(5107);
        // A table without a 5107 attribute contributes no column widths, only its offset.
        IntList2 list = widthsAttr == null ? new IntList2() : widthsAttr.columnWidths;
        TableGridCalculator.fixNonPositive(list);
        return list;
    }

    private static IntKeyMap<Object> collectRowBoundaries(ArrayList<Table> tables,
                                                          IntKeyMap<Object> gridBoundaries) throws Exception {
        // Starts from every grid boundary and then adds each row's start after its gridBefore
        // columns, plus the right edge of every cell. Rows whose cells span columns unevenly
        // therefore still get their own edges.
        IntKeyMap map = new IntKeyMap(gridBoundaries.getCount());
        for (int i = 0; i < gridBoundaries.getCount(); i++)
            map.add(gridBoundaries.getKeyAt(i), null);
        for (Table table : tables) {
            IntList2 widths = getGridWidths(table);
            int offset = getTableOffset(table, false);
            for (Row r : table.getRows()) {
                int gridBefore = r.getRowProperties().getGridBefore();
                int pos = sumGridWidths(widths, 0, 0, gridBefore);
                int curPos = pos + offset;
                if (!map.containsKey(curPos))
                    map.set(curPos, null);
                int cellIndex = gridBefore;
                int prevPos = pos;
                for (Cell c : r.getCells()) {
                    int cellSpan = c.getCellAttributes().getGridSpan();
                    // Continues from prevPos over the next cellSpan columns, so each cell's end is
                    // found without adding the earlier columns again.
                    pos = sumGridWidths(widths, cellIndex, prevPos, cellSpan);
                    curPos = pos + offset;
                    if (!map.containsKey(curPos))
                        map.set(curPos, null);
                    cellIndex += cellSpan;
                    prevPos = pos;
                }
            }
        }
        return map;
    }

    private static void applyGridWidths(ArrayList<Table> tables, IntKeyMap<Object> boundaries) throws Exception {
        int lastIndex = boundaries.getCount() - 1;
        // The last key in index order is used as the right edge that every row is filled up to.
        int totalWidth = boundaries.getKeyAt(lastIndex);
        tables.get(0).getFirstRow().getRowProperties().getLeftOffset();
        for (Table table : tables) {
            IntList2 widths = getGridWidths(table);
            int offset = getTableOffset(table, false);
            table.getFirstRow().getRowProperties().getLeftOffset();
            // Rows without gridBefore start at the boundary for the table's own offset.
            int startIndex = boundaries.indexOfKey(offset);
            for (Row r : table.getRows()) {
                int pos = 0;
                int gridIndex = startIndex;
                int gridBefore = r.getRowProperties().getGridBefore();
                if (gridBefore > 0) {
                    pos = sumGridWidths(widths, 0, 0, gridBefore);
                    // With gridBefore, the row starts at the boundary after those columns. For
                    // example, gridBefore 1 with width 1000 and offset -108 starts at 892.
                    gridIndex = boundaries.indexOfKey(pos + offset);
                }
                r.getRowProperties().setLocal(5104, gridIndex);
                int cellIndex = gridBefore;
                int prevPos = pos;
                int prevGridIndex = gridIndex;
                for (Cell c : r.getCells()) {
                    int cellSpan = c.getCellAttributes().getGridSpan();
                    pos = sumGridWidths(widths, cellIndex, prevPos, cellSpan);
                    gridIndex = boundaries.indexOfKey(pos + offset);
                    // The new span counts the merged boundaries the cell crosses. For example, a
                    // cell from index 2 (at 892) to index 4 (at 2892), with 1500 between them,
                    // gets span 2.
                    c.getCellAttributes().setGridSpan(gridIndex - prevGridIndex);
                    // When the table does not allow autofit, each cell with an auto preferred
                    // width gets an explicit width equal to its span in grid units.
                    if ((!table.getAllowAutoFit()) && (c.getCellAttributes().getPreferredWidth().isAuto())) {
                        PreferredWidth prefW = PreferredWidth.fromRawPoints(pos - prevPos);
                        c.getCellAttributes().setPreferredWidth(prefW);
                    }
                    cellIndex += cellSpan;
                    prevPos = pos;
                    prevGridIndex = gridIndex;
                }
                // Fill the rest of the row up to the widest boundary
                int missingWidth = totalWidth - (pos + getTableOffset(table, true));
                // The indent here is clamped at zero, unlike the offset used for boundaries. For
                // example, total 3000, last cell end 2000 and offset 100 give widthAfter 900, and
                // 5105 gets the number of boundaries still to the right.
                if (missingWidth > 0) {
                    r.getRowProperties().setWidthAfter(missingWidth);
                    r.getRowProperties().setLocal(5105, lastIndex - gridIndex);
                }
            }
        }
    }

    /**
     * The first row's left offset, optionally clamped at zero, plus a cell term. Under legacy
     * layout the cell term is half the first cell's left padding; otherwise it comes from
     * getCellOffset. The table must have a first row.
     */
    private static int getTableOffset(Table table, boolean clampNegativeIndent) throws Exception {
        int xOffset = 0;
        Row row = table.getFirstRow();
        int leftIndent = row.getRowProperties().getLeftOffset();
        if ((clampNegativeIndent) && (leftIndent < 0))
            leftIndent = 0;
        int cellOffset = 0;
        Cell cell = table.getFirstRow().getFirstCell();
        if (cell != null) {
            if (table.getDocument().getDisplaySettings().compatibilityOptions.usesLegacyLayout())
                cellOffset = getCellMargin(cell);
            else
                cellOffset = getCellOffset(cell);
        }
        xOffset = leftIndent + cellOffset;
        return xOffset;
    }

    private static int getCellOffset(Cell cell) throws Exception {
        if (cell.getParentRow().getParentTable().isNestedTable())
            return getCellMargin(cell);
        // Top-level tables are pulled left by the larger of the left border width and half the
        // padding. For example, border 10 and padding 216 give -108.
        return -Math.max(NodeUtils.getLeftBorderWidth(cell), getCellMargin(cell));
    }

    private static int getCellMargin(Cell cell) {
        int leftPadding = NodeUtils.getLeftPadding(cell);
        return DoubleUtil.quotient(leftPadding, 2);
    }

    // Grid columns past the end of the width list count as 360 wide.
    private static int sumGridWidths(IntList2 gridWidths, int startGridIndex, int startWidth, int gridCount) {
        int sum = startWidth;
        for (int i = 0; i < gridCount; i++) {
            int gridIndex = startGridIndex + i;
            // For widths 100 and 200, starting at index 1 with startWidth 100 and count 3, the
            // result is 100+200+360+360 = 1020.
            int width = gridIndex < gridWidths.getCount() ? gridWidths.get(gridIndex) : 360;
            sum += width;
        }
        return sum;
    }

    /**
     * Each entry is one pending run of sibling tables that share a parent. Index 0 is the table
     * that receives the merged rows and grid.
     */
    private ObjectStack<ArrayList<Table>> tableStack = new ObjectStack();

    private static int[] propertyIds = {4020, 4040, 4050, 4060, 4070, 4080, 4090, 4100, 4120, 4230, 4240, 4260, 4320,
            4360, 4400, 5105, 5106, 5107, 5110};

    static {
        // Sorts propertyIds in ascending order once at class load, before any sameAs comparison
        // uses it.
        Arrays.sort(propertyIds);
    }
}
