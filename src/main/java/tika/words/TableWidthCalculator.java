/*
 * Computes table and column widths on a TableLayout2 built from a binding. layout() runs four
 * passes in a fixed order: computeColumnWidths takes min, max and preferred widths from
 * single-column cells and queues spanning cells in cellList. distributeWidths copies those widths
 * into each column's leftMargin and rightMargin working values and widens them for each queued
 * cell. computeTotals sums the working values into the table's minWidth and maxWidth, and
 * solveWidths hands them to ColumnWidthCalculator. measure() stops after the totals, so
 * getMinWidth and getMaxWidth can be read without a solve.
 */
package tika.words;

import gti.cn.tika.words.ref.RefInt;
import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;

final class TableWidthCalculator {
    TableWidthCalculator(Binding binding) throws Exception {
	this.grid = new TableLayout2(binding);
    }

    final int getColumnsCount() {
	return this.grid.getColumnsCount();
    }

    final ColumnInfo getColumn(int index) {
	return this.grid.getColumn(index);
    }

    final int getMinWidth() {
	return this.grid.minWidth;
    }

    final int getMaxWidth() {
	return this.grid.maxWidth;
    }

    final void layout() throws Exception {
	computeColumnWidths(this.grid);
	distributeWidths(this.grid);
	computeTotals(this.grid);
	solveWidths(this.grid);
    }

    final void measure() {
	computeColumnWidths(this.grid);
	distributeWidths(this.grid);
	computeTotals(this.grid);
    }

    private static void computeColumnWidths(TableLayout2 layout) {
	// A fresh list per call keeps repeated measure or layout runs from queuing the same spanning
	// cell twice.
	layout.cellList = new ArrayList<>();
	boolean allPoints = true;

	for(int col = 0; col < layout.getColumnsCount(); ++col) {
	    ColumnInfo column = layout.getColumn(col);
	    CellInfo2 widthSource = null;
	    CellInfo2 widestCell = null;

	    for(int row = 0; row < layout.getRowCount(); ++row) {
		CellInfo2 cell = layout.getCell(row, -col);
		if (cell != null && !cell.hasContent) {
		    // Every cell reaching this branch, spanning or not, lifts the column's min and max to
		    // at least 20.
		    column.minWidth = Math.max(column.minWidth, 20);
		    column.maxWidth = Math.max(column.maxWidth, 20);
		    if (1 >= cell.columnSpan) {
			column.minWidth = Math.max(cell.minWidth, column.minWidth);
			if (cell.maxWidth > column.maxWidth) {
			    column.maxWidth = cell.maxWidth;
			    widestCell = cell;
			}

			PreferredWidth width;
			// Preferred widths are clamped to 0..31680 raw, with negatives becoming AUTO; a raw
			// 40000 is read as 31680.
			if ((width = cell.preferredWidth).getRawValue() > 31680) {
			    width = PreferredWidth.fromRawPoints(31680);
			}

			if (width.getRawValue() < 0) {
			    width = PreferredWidth.AUTO;
			}

			switch(width.getType()) {
			case 2:
			    layout.isFixedLayout = true;
			    // A type-2 width also marks the whole table fixed, and it replaces a column width
			    // that is not percent or is a smaller percent.
			    if (0 < width.getRawValue() && (!column.preferredWidth.isPercent() || width.getRawValue() > column.preferredWidth.getRawValue())) {
				column.preferredWidth = width;
			    }
			    break;
			case 3:
			    if (width.getRawValue() > 0 && !column.preferredWidth.isPercent()) {
				// the preferred width may not be smaller than the cell insets
				int required = Math.max(width.getRawValue(), Math.max(cell.leftInset / 2, cell.topInset) + Math.max(cell.rightInset / 2, cell.bottomInset));
				// An existing points width that already covers the requirement is kept, unless it
				// equals it exactly and this cell is the widest one, in which case this cell
				// becomes the width source.
				if (column.preferredWidth.isPoints() && required <= column.preferredWidth.getRawValue()
					&& (required != column.preferredWidth.getRawValue() || widestCell != cell)) {
				    break;
				}

				// With raw 30 and insets left 40, top 10, right 30, bottom 20, required is max(30,
				// max(20,10)+max(15,20)) = 40.
				column.preferredWidth = PreferredWidth.fromRawPoints(required);
				widthSource = cell;
			    }
			    break;
			default:
			    break;
			}
		    } else {
			CollectionUtil.add(layout.cellList, cell);
		    }
		}
	    }

	    // A points width smaller than the column's content maximum survives only when it came from
	    // the widest cell; otherwise the column falls back to AUTO.
	    if (column.preferredWidth.isPoints() && column.preferredWidth.getRawValue() < column.maxWidth && widthSource != widestCell) {
		column.preferredWidth = PreferredWidth.AUTO;
	    }

	    column.maxWidth = Math.max(column.maxWidth, column.minWidth);
	    if (column.preferredWidth.isPoints() && column.preferredWidth.getRawValue() > column.maxWidth) {
		column.maxWidth = column.preferredWidth.getRawValue();
	    }

	    allPoints = allPoints && column.preferredWidth.isPoints() && 0 < column.preferredWidth.getRawValue();
	}

	// Only when every column has a positive points width are max widths raised to those preferred
	// widths.
	if (allPoints) {
	    for(int col = 0; col < layout.getColumnsCount(); ++col) {
		ColumnInfo column;
		(column = layout.getColumn(col)).maxWidth = Math.max(column.maxWidth, column.preferredWidth.getRawPoints());
		column.maxWidth = Math.max(column.maxWidth, column.minWidth);
	    }
	}

    }

    private static void distributeWidths(TableLayout2 layout) {
	int tableMaxWidth = 0;
	// saveWidths must run first, because it seeds leftMargin, rightMargin and preferredSpace,
	// which every step below reads and grows.
	saveWidths(layout);
	Collections.sort(layout.cellList);
	CounterState counters = new CounterState();

	for(int index = 0; index < layout.cellList.size(); ++index) {
	    CellInfo2 cell = layout.cellList.get(index);
	    if (0 == cell.preferredWidth.getRawValue()) {
		cell.preferredWidth = PreferredWidth.AUTO;
	    }

	    int start;
	    int end = (start = cell.sequence) + cell.columnSpan;
	    // scanCellColumns fills counters: tableCount and wordCount are the cell's min and max,
	    // while pageCount and lineCount are the summed leftMargin and rightMargin of its columns.
	    scanCellColumns(layout, cell, counters);
	    if (cell.preferredWidth.isPercent()) {
		RefInt result = new RefInt(tableMaxWidth);
		setPercentWidths(layout, cell, start, end, counters.wordCount, counters.lineCount, counters.visible, counters.sectionCount, result);
		tableMaxWidth = result.get();
	    }

	    // enabled is cleared by any spanned column other than a positive type-3 one; while it
	    // stays set growMinWidths runs, otherwise dirty, set by a type-1 column, selects
	    // growFixedColumns.
	    if (counters.enabled) {
		growMinWidths(layout, start, end, counters.pageCount, counters.tableCount, counters.charCount);
	    } else if (counters.dirty) {
		growFixedColumns(layout, start, end, counters.pageCount, counters.lineCount, counters.tableCount, counters.charCount);
	    }

	    if (cell.preferredWidth.isPercent()) {
		for(int col = start; col < end; ++col) {
		    layout.getColumn(col).clampMaxWidth();
		}
	    } else if (counters.wordCount > counters.lineCount) {
		// spread the spanning cell's maximum width over its columns proportionally
		for(int col = start; counters.lineCount >= 0 && col < end; ++col) {
		    ColumnInfo column;
		    // Example: a cell max of 300 over columns with rightMargin 50 and 100 (sum 150) gives
		    // 300*50/150 = 100, then 200*100/100 = 200, so the columns end at 100 and 200.
		    int newWidth = Math.max((column = layout.getColumn(col)).rightMargin, (int)(counters.lineCount != 0 ? (float)counters.wordCount * column.rightMargin / counters.lineCount : counters.wordCount));
		    counters.lineCount -= column.rightMargin;
		    counters.wordCount -= newWidth;
		    column.rightMargin = newWidth;
		}
	    }
	}

	// tableMaxWidth grows only from percent cells, and the result is capped at 31680.
	layout.maxWidth = Math.min(tableMaxWidth, 31680);
    }

    private static void computeTotals(TableLayout2 layout) {
	// The percent-derived maximum from distributeWidths is kept, so the summed column maxima
	// cannot lower it.
	int previousMax = layout.maxWidth;
	layout.maxWidth = 0;
	layout.minWidth = 0;

	for(int col = 0; col < layout.getColumnsCount(); ++col) {
	    ColumnInfo column = layout.getColumn(col);
	    layout.minWidth += column.leftMargin;
	    layout.maxWidth += column.rightMargin;
	}

	layout.maxWidth = Math.max(layout.maxWidth, previousMax);
	layout.minWidth = layout.minWidth;
	layout.maxWidth = layout.maxWidth;
	PreferredWidth width;
	// A positive points width on the table raises the minimum to it and pins the maximum to the
	// same value.
	if ((width = layout.preferredWidth).isPoints() && width.hasPositiveValue()) {
	    layout.minWidth = Math.max(layout.minWidth, width.getRawValue());
	    layout.maxWidth = layout.minWidth;
	}

    }

    private static void solveWidths(TableLayout2 layout) throws Exception {
	// computeWidth picks a width from the totals, and ColumnWidthCalculator then lays out the
	// columns with it, using the isFixedLayout flag set in computeColumnWidths.
	int width = layout.computeWidth(layout.minWidth, layout.maxWidth);
	ColumnWidthCalculator calculator;
	(calculator = new ColumnWidthCalculator()).calculate(layout, layout.isFixedLayout, width);

	for(int row = 0; row < layout.getRowCount(); ++row) {
	    for(int col = 0; col < layout.getColumnsCount(); ++col) {
		CellInfo2 cell;
		if ((cell = layout.getCell(row, -col)) != null) {
		    cellWidth(layout, cell);
		}
	    }
	}

    }

    /**
     * Sums spanCount over the columns a cell covers: a cell at sequence 1 with span 3 adds columns
     * 1, 2 and 3, while span 0 or 1 reads only its own column.
     */
    private static int cellWidth(TableLayout2 layout, CellInfo2 cell) {
	if (1 >= cell.columnSpan) {
	    return layout.getColumn(cell.sequence).spanCount;
	} else {
	    int total = 0;

	    for(int offset = 0; offset < cell.columnSpan; ++offset) {
		total += layout.getColumn(cell.sequence + offset).spanCount;
	    }

	    return total;
	}
    }

    /**
     * Lifts the spanned columns' working minimum toward the cell's minimum, splitting targetWidth
     * by each column's preferred raw value and never shrinking a column.
     */
    private static void growMinWidths(TableLayout2 layout, int start, int end, int currentWidth, int targetWidth, int remainingPreferred) {
	if (targetWidth > currentWidth) {
	    for(int col = start; remainingPreferred > 0 && col < end; ++col) {
		ColumnInfo column;
		// Example: target 300 with preferred 100 and 200 (total 300) gives the first column
		// 300*100/300 = 100, leaving 200 over 200, so the second gets 200.
		int newWidth = Math.max((column = layout.getColumn(col)).leftMargin, targetWidth * column.preferredWidth.getRawValue() / remainingPreferred);
		remainingPreferred -= column.preferredWidth.getRawValue();
		targetWidth -= newWidth;
		column.leftMargin = newWidth;
	    }

	}
    }

    /**
     * minTotal and maxTotal are the spanned columns' summed working min and max, targetWidth is
     * the cell's minimum, and fixedTotal is the summed positive type-3 preferred widths.
     */
    private static void growFixedColumns(TableLayout2 layout, int start, int end, int minTotal, int maxTotal, int targetWidth, int fixedTotal) {
	if (targetWidth > minTotal) {
	    // columns with a width in points take their preferred width first
	    for(int col = start; maxTotal >= 0 && col < end; ++col) {
		ColumnInfo column;
		if ((column = layout.getColumn(col)).preferredWidth.isPoints()) {
		    if (fixedTotal > targetWidth) {
			break;
		    }

		    int newWidth = Math.max(column.leftMargin, column.preferredWidth.getRawValue());
		    fixedTotal -= column.preferredWidth.getRawValue();
		    minTotal -= column.leftMargin;
		    maxTotal -= column.rightMargin;
		    targetWidth -= newWidth;
		    column.leftMargin = newWidth;
		}
	    }

	    // the other columns share the rest in proportion to their maximum widths
	    for(int col = start; col < end && maxTotal >= 0 && minTotal < targetWidth; ++col) {
		ColumnInfo column;
		if (!(column = layout.getColumn(col)).preferredWidth.isPoints()) {
		    if (targetWidth < fixedTotal) {
			return;
		    }

		    int proportional = Math.max(column.leftMargin, (int)(maxTotal != 0 ? (float)targetWidth * column.rightMargin / maxTotal : targetWidth));
		    // A column never gains more than the shortfall targetWidth - minTotal, so the group
		    // does not overshoot the cell minimum.
		    int newWidth = Math.min(column.leftMargin + (targetWidth - minTotal), proportional);
		    maxTotal -= column.rightMargin;
		    minTotal -= column.leftMargin;
		    targetWidth -= newWidth;
		    column.leftMargin = newWidth;
		}
	    }

	}
    }

    /**
     * Runs only when the columns' own percents sum to no more than the cell's value and visible
     * was cleared; otherwise the cell is demoted to AUTO.
     */
    private static void setPercentWidths(TableLayout2 layout, CellInfo2 cell, int start, int end, int cellMax, int columnsMax, boolean visible, int percentTotal, RefInt tableMaxWidth) {
	if (percentTotal <= cell.preferredWidth.getRawValue() && !visible) {
	    int widest = Math.max(columnsMax, cellMax);
	    // With a widest value of 600 and a raw value of 2500, the table maximum becomes at least
	    // ceil(600*100*50/2500) = 1200.
	    tableMaxWidth.set(Math.max(tableMaxWidth.get(), (int)Math.ceil(widest * 100.0F * 50.0F / cell.preferredWidth.getRawValue())));
	    int remaining = cell.preferredWidth.getRawValue() - percentTotal;
	    int weightTotal = 0;

	    for(int col = start; col < end; ++col) {
		ColumnInfo column;
		if (!(column = layout.getColumn(col)).preferredSpace.isPercent()) {
		    weightTotal += column.rightMargin;
		}
	    }

	    for(int col = start; col < end && weightTotal > 0; ++col) {
		ColumnInfo column;
		if (!(column = layout.getColumn(col)).preferredSpace.isPercent()) {
		    // The leftover is split by rightMargin among columns not yet percent: leftover 1000
		    // over weights 100 and 300 gives 250, then 750*300/300 = 750, and a zero share leaves
		    // AUTO.
		    int share = (int)((float)remaining * column.rightMargin / weightTotal);
		    weightTotal -= column.rightMargin;
		    remaining -= share;
		    if (share > 0) {
			column.preferredSpace = PreferredWidth.create(2, share);
		    } else {
			column.preferredSpace = PreferredWidth.AUTO;
		    }
		}
	    }

	} else {
	    cell.preferredWidth = PreferredWidth.AUTO;
	}
    }

    /**
     * Walks the cell's columns from its sequence, stopping at the table's last column even if the
     * span runs further.
     */
    private static void scanCellColumns(TableLayout2 layout, CellInfo2 cell, CounterState counters) {
	counters.reset();
	counters.tableCount = cell.minWidth;
	counters.wordCount = cell.maxWidth;
	int columnsCount = layout.getColumnsCount();
	int col = cell.sequence;
	int span = cell.columnSpan;

	while (col < columnsCount && span > 0) {
	    ColumnInfo column;
	    switch((column = layout.getColumn(col)).preferredWidth.getType()) {
	    // Type 1 marks the cell dirty and falls through to the default handling.
	    case 1:
		counters.dirty = true;
	    default:
		scanColumn(column, counters);
		break;
	    case 2:
		counters.sectionCount += column.preferredWidth.getRawValue();
		counters.enabled = false;
		break;
	    // A positive type-3 width adds to charCount, while a non-positive one is handled like the
	    // default case.
	    case 3:
		if (column.preferredWidth.hasPositiveValue()) {
		    counters.charCount += column.preferredWidth.getRawValue();
		    counters.visible = false;
		    break;
		}
		scanColumn(column, counters);
		break;
	    }

	    --span;
	    counters.pageCount += column.leftMargin;
	    counters.lineCount += column.rightMargin;
	    ++col;
	    counters.tableCount = counters.tableCount;
	    counters.wordCount = counters.wordCount;
	}

    }

    /**
     * Columns whose preferredSpace is not percent are reset to AUTO and clear visible, while
     * percent ones add to sectionCount; every call clears enabled.
     */
    private static void scanColumn(ColumnInfo column, CounterState counters) {
	if (!column.preferredSpace.isPercent()) {
	    column.preferredSpace = PreferredWidth.AUTO;
	    counters.visible = false;
	} else {
	    counters.sectionCount += column.preferredSpace.getRawValue();
	}

	counters.enabled = false;
    }

    private static void saveWidths(TableLayout2 layout) {
	int columnsCount = layout.getColumnsCount();

	// For each column, preferredSpace starts as the preferred width, and leftMargin and
	// rightMargin start as the min and max widths.
	for(int col = 0; col < columnsCount; ++col) {
	    ColumnInfo column;
	    (column = layout.getColumn(col)).preferredSpace = column.preferredWidth;
	    column.leftMargin = column.minWidth;
	    column.rightMargin = column.maxWidth;
	}

    }

    private TableLayout2 grid;
}
