/*
 * Computes column widths for a table and writes them back into its table, row and cell attributes.
 * calculate screens the table first. The constructor then collects a CellRange for each row that
 * has cells and reads the stored grid widths and the preferred table width. buildColumns turns
 * these into a ColumnModel whose minimum widths are shared between fixed columns, counted against
 * a whole of 5000, and auto columns. Integer rounding remainders are settled by applyDelta, and a
 * LayoutException anywhere leads to grid type 1.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.IntList2;
import tika.words.internal.MathUtil;

import java.util.ArrayList;
import java.util.Iterator;

final class TableGrid {
	/**
	 * Throws LayoutException when no row has cells or when the table width exceeds 31680. Rows
	 * without cells get no CellRange, and applyToTable skips them in the same way. gridWidths
	 * stays null when the chosen attribute is absent.
	 */
	private TableGrid(Table table, boolean useColumnWidths) {
		autofitFirstCell = table.getMainDocument().getThemeHolder()
				.compatSettings.getAutofitToFirstFixedWidthCell();
		rowLayouts = new ArrayList<>();
		for (Iterator rowIterator = table.getRows().iterator(); rowIterator.hasNext();) {
			Row row;
			CellRange rowLayout;
			if ((rowLayout = new CellRange(row = (Row) rowIterator.next(), useColumnWidths)).getCells()
					.size() > 0) {
				CollectionUtil.addItem(rowLayouts, rowLayout);
			}
		}

		if (rowLayouts.isEmpty()) {
			throw new LayoutException(
					"No rows with cells, grid calculation abandoned.");
		}
		if (useColumnWidths) {
			ColumnWidthsAttr widthsAttr;
			if ((widthsAttr = (ColumnWidthsAttr) table.getTableFormat()
					.getProperty(5107)) != null) {
				gridWidths = widthsAttr.columnWidths;
			}
		} else {
			TableGridAttr gridAttr;
			if ((gridAttr = table.getTableFormat().getTableGridAttr()) != null) {
				if (gridAttr.getType() != 5) {
					table.getAllowAutoFit();
				}
				gridWidths = gridAttr.getWidths();
			}
		}
		fixNegativeWidths(gridWidths);
		needsGrid = needsGridLayout(table);
		tableWidth = getTableWidth(table);
		if (tableWidth > 31680) {
			throw new LayoutException("Table width value is out of bounds.");
		}
	}

	/**
	 * A table with no first row is untouched; one that fails canCalculate only has a grid type of
	 * 3 or 5 reset to 0.
	 */
	static void calculate(Table table, boolean useColumnWidths) {
		if (table.getFirstRow() == null) {
			return;
		}

		if (!canCalculate(table)) {
			if (TableGridAttr.isTypeThreeOrFive(table.getTableFormat()
					.getTableGridAttr())) {
				table.getTableFormat().getTableGridAttr().setType(0);
			}

			return;
		}

		TableGridAttr gridAttr;
		boolean canUseGrid;
		// A missing grid attribute lets calculation proceed; an existing one must be of type 5, or
		// of type 3 with autofit allowed.
		if ((gridAttr = table.getTableFormat().getTableGridAttr()) != null
				&& !(canUseGrid = (gridAttr.getType() == 5) || (table.getAllowAutoFit() && gridAttr
						.getType() == 3))) {
			return;
		}
		try {
			TableGrid grid;
			(grid = new TableGrid(table, useColumnWidths)).buildColumns(table);
			// The grid attribute is replaced before isFinished is checked, so the built columns
			// are stored even when no cell widths are written.
			table.getTableFormat().setTableGridAttr(grid.columns.toTableGridAttr());

			if (grid.isFinished()) {
				grid.clearCellMarks();

				if (table.getFirstRow().getRowProps().getAllowAutoFit()) {
					table.getTableFormat().getTableGridAttr().getType();
					return;
				}
				grid.applyToTable(table);
			} else {
				// Reached when needsGrid is false or percentWidth or mixedWidths is set.
				table.getTableFormat().getTableGridAttr().setType(4);
			}
		} catch (LayoutException e) {
			int fallbackType = 1;
			applyFallback(table, fallbackType);
		}
	}

	private static void applyFallback(Table table, int type) {
		if (table.getTableFormat().getTableGridAttr() == null) {
			table.getTableFormat().setTableGridAttr(new TableGridAttr());
		}
		table.getTableFormat().getTableGridAttr().setType(1);
	}

	/**
	 * Refuses a table outside a Document, a document loaded in format 31 or 60, any revision on
	 * the table, its format or a cell, and irregular rows.
	 */
	private static boolean canCalculate(Table table) {
		Document document;
		if ((document = CollectionUtil.castTo(table.getDocument(),
				Document.class)) == null) {
			return false;
		}

		int loadFormat;
		if ((loadFormat = document.getOriginalLoadFormat()) == 31) {
			return false;
		}

		if (loadFormat == 60) {
			return false;
		}
		if (hasRevisionsInTable(table)) {
			return false;
		}
		if (hasIrregularRows(table)) {
			return false;
		}
		return true;
	}

	/**
	 * Zero counts as well as negative values: at each such entry, setRange gets that index and the
	 * number of entries from it to the end.
	 */
	static void fixNegativeWidths(IntList2 widths) {
		if (widths == null) {
			return;
		}

		for (int index = 0; index < widths.getCount(); index++) {
			if (widths.get(index) <= 0) {
				widths.setRange(index, widths.getCount() - index);
			}
		}
	}

	/**
	 * A row with a left or right indent, or load format 30, turns grid layout off, which makes
	 * isFinished false.
	 */
	private static boolean needsGridLayout(Table table) {
		if (hasRowMargins(table)) {
			return false;
		}

		int loadFormat;
		if ((loadFormat = table.getMainDocument().getOriginalLoadFormat()) == 30) {
			return false;
		}
		return true;
	}

	private static boolean hasRowMargins(Table table) {
		for (Iterator rowIterator = table.getRows().iterator(); rowIterator.hasNext();) {

			Row row;
			if ((row = (Row) rowIterator.next()).getRowProps().getRowLeftIndent() != 0 || row
					.getRowProps().getRowRightIndent() != 0) {
				return true;
			}
		}

		return false;
	}

	private static boolean hasRevisionsInTable(Table table) {
		if (table.getTableFormat().hasRevisions() || table.hasRevisions2()) {
			return true;
		}

		for (Iterator rowIterator = table.getRows().iterator(); rowIterator.hasNext();) {
			Row row;
			for (Iterator cellIterator = (row = (Row) rowIterator.next()).getCells().iterator(); cellIterator
					.hasNext();) {
				Cell cell;
				if ((cell = (Cell) cellIterator.next()).getCellAttrs().hasRevisions()) {
					return true;
				}
			}
		}
		return false;
	}

	// Stops at the first row with a width before it; otherwise looks for rows
	// carrying attribute 4290 together with borders anywhere in the table.
	private static boolean hasIrregularRows(Table table) {
		boolean hasRowAttr = false;
		boolean hasWidthBefore = false;
		Iterator rowIterator = table.getRows().iterator();
		Row row;
		while (rowIterator.hasNext()
				&& !(hasWidthBefore = (row = (Row) rowIterator.next()).getRowProps().getWidthBefore().isSpecified())) {
			hasRowAttr = hasRowAttr || row.hasDirectAttr(4290);
		}
		// && binds tighter than ||, so borders are only checked when no width before was found and
		// some row carried 4290.
		return hasWidthBefore || hasRowAttr && hasBorderedParts(table);
	}

	private static boolean hasBorderedParts(Table table) {
		if (!hasBorders(table.getTableFormat()) && !styleHasBorders(table)
				&& !rowsHaveBorders(table)) {
			return false;
		}
		return true;
	}

	/**
	 * Only the top, bottom and inside horizontal borders count; cells are checked on top and
	 * bottom only.
	 */
	private static boolean hasBorders(PropertyCollection props) {
		if (!isVisibleBorder(props.getTopBorder()) && !isVisibleBorder(props.getBottomBorder())
				&& !isVisibleBorder(props.getInsideHorizontalBorder())) {
			return false;
		}
		return true;
	}

	private static boolean isVisibleBorder(Border border) {
		if (border != null && border.getLineStyle() != 0) {
			return true;
		}
		return false;
	}

	private static boolean styleHasBorders(Table table) {
		TableStyle style;
		if ((style = CollectionUtil.castTo(table.getStyle(), TableStyle.class)) != null
				&& hasBorders(style.getTableProps())) {
			return true;
		}
		return false;
	}

	private static boolean rowsHaveBorders(Table table) {
		for (Iterator rowIterator = table.getRows().iterator(); rowIterator.hasNext();) {
			Row row;
			if (hasBorders((row = (Row) rowIterator.next()).getRowProps())) {
				return true;
			}
			for (Iterator cellIterator = row.getCells().iterator(); cellIterator.hasNext();) {
				Cell cell;
				if (cellHasBorders(cell = (Cell) cellIterator.next())) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean cellHasBorders(Cell cell) {
		if (!isVisibleBorder(cell.getCellAttrs().getTopBorder())
				&& !isVisibleBorder(cell.getCellAttrs().getBottomBorder())) {
			return false;
		}
		return true;
	}

	/**
	 * The builder's type is read into percentWidth before setType(3) replaces it.
	 */
	private void buildColumns(Table table) {
		boolean insideShape = NodeUtils.isInsideShape(table);
		columns = ColumnBuilder.build(table, rowLayouts, gridWidths, tableWidth,
				insideShape, autofitFirstCell);
		percentWidth = columns.getType() == 2;
		columns.setType(3);
		if (!table.getFirstRow().getRowProps().getAllowAutoFit()) {
			distributeColumnWidths(table);
		}
	}

	/**
	 * Classifies the columns in one pass, then splits the width: fixed columns take their share
	 * through spreadExtraWidth, and what is left goes to auto columns through adjustColumns.
	 * Throws for a column wider than 31680, for auto minimums that sum to 0, which also keeps
	 * adjustColumns from dividing by zero, and when no column has width data.
	 */
	private void distributeColumnWidths(Table table) {
		int percentTotal = 0;
		int autoMinTotal = 0;
		int contentTotal = 0;
		int lastPercentColumn = 0;
		boolean hasAutoColumns = false;
		for (int index = 0; index < columns.getCount(); index++) {
			ColumnInfo column;
			if ((column = columns.getColumn(index)).getMaxWidth() > 31680) {
				throw new LayoutException(
						"Calculated column width is out of bounds.");
			}
			if (column.getMinWidth() < column.getContentWidths().getMinContentWidth()) {
				column.setMinWidth(column.getContentWidths().getMinContentWidth());
			}
			if (!column.hasFixedWidth()) {
				contentTotal += column.getContentWidths().getMinContentWidth();
				autoMinTotal += column.getMinWidth();
				hasAutoColumns = true;
			} else if (percentTotal + column.getFixedWidth() <= 5000) {
				percentTotal += column.getFixedWidth();
				lastPercentColumn = index;
			} else if (percentTotal < 5000) {
				// Cut the column down so that the percentages add up to 5000.
				column.setFixedWidth(5000 - percentTotal);
				percentTotal = 5000;
				lastPercentColumn = index;
			} else {
				contentTotal += column.getContentWidths().getMinContentWidth();
				column.setMinWidth(column.getContentWidths().getMinContentWidth());
				autoMinTotal += column.getMinWidth();
			}
		}
		boolean hasPercentColumns = percentTotal > 0;
		if (hasAutoColumns && autoMinTotal == 0) {
			throw new LayoutException("Calculated grid width is 0.");
		}
		if (hasPercentColumns && hasAutoColumns) {
			mixedWidths = true;
		}
		if (!hasPercentColumns && !hasAutoColumns) {
			throw new LayoutException("Something is wrong: no cell width data.");
		}
		int width = tableWidth;
		if (percentTotal > 0) {
			// Without a preferred table width, the width is the largest one implied by a percent
			// cell, capped by the container width.
			if (hasNoTableWidth()) {
				int containerWidth = NodeUtils.getContainerWidth(table);
				width = Math.min(computeMaxPercent(), containerWidth);
			}
			width -= spreadExtraWidth(columns, percentTotal, width, lastPercentColumn,
					contentTotal);
		}
		if (hasAutoColumns) {
			adjustColumns(columns, autoMinTotal, contentTotal, width);
		}
	}

	static void spreadWidth(ColumnModel columns, int totalSlack, int contentTotal,
			int targetWidth, boolean includeFixed) {
		distributeWidth(columns, 0, columns.getCount(), totalSlack, contentTotal,
				targetWidth, false, includeFixed);
	}

	// Gives each column its content width plus a share of the extra width
	// proportional to how far its minimum width exceeds its content width.
	static void distributeWidth(ColumnModel columns, int start, int count,
			int totalSlack, int contentTotal, int targetWidth,
			boolean setContentWidth, boolean includeFixed) {
		// Example: minimums 300 and 200, content 100 and 200, target 400: extra is 100 and slack
		// is 200, so the first gets 100 + 200*100/200 = 200 and the second keeps 200.
		int extra = Math.max(0, targetWidth - contentTotal);
		// With no slack, every processed column gets its content width, and a totalSlack of 1
		// keeps the division defined.
		if (totalSlack <= 0) {
			extra = 0;
			totalSlack = 1;
		}

		int[] remainders = new int[count];
		int added = 0;
		for (int offset = 0; offset < count; offset++) {
			ColumnInfo column;
			if (!(column = columns.getColumn(start + offset)).hasFixedWidth() || includeFixed) {
				int slack;
				int share = MathUtil.divide((slack = Math.max(0, column.getMinWidth()
						- column.getContentWidths().getMinContentWidth())) * extra, totalSlack);
				remainders[offset] = MathUtil.remainderOf(slack * extra, totalSlack);
				int newWidth = column.getContentWidths().getMinContentWidth() + share;
				if (setContentWidth) {
					column.getContentWidths().setMinContentWidth(newWidth);
				} else {
					column.setMinWidth(newWidth);
				}
				added += share;
			}
		}

		if (!setContentWidth) {
			applyDelta(columns, remainders, added - extra);
		}
	}

	/**
	 * Returns 0 when the first row has no preferred width. Types 1 and 3 use the raw value; any
	 * other unknown type throws IllegalStateException.
	 */
	private static int getTableWidth(Table table) {
		PreferredWidth preferredWidth;
		if ((preferredWidth = table.getFirstRow().getRowProps()
				.getPreferredWidth()) == null) {
			return 0;
		}

		int width;
		switch (preferredWidth.getType()) {
		case 1:
			width = preferredWidth.getRawValue();
			break;
		case 2:
			// Example: a container width of 9000 and a raw value of 2500 give 4500.
			if (hasContainerWidth(table)) {
				// A type 2 width takes its share of the container width, with 5000 as the whole.
				width = NodeUtils.getContainerWidth(table) * preferredWidth.getRawValue() / 5000;
			} else {
				throw new LayoutException(
						"Cannot determine container width for a table with table width in percents.");
			}
			break;
		case 3:
			width = preferredWidth.getRawValue();
			break;
		default:
			throw new IllegalStateException(
					"Unexpected preferred width type.");
		}

		return width;
	}

	/**
	 * When isParentSection holds, the ancestor of type 5 decides: an autofit table needs that
	 * ancestor's grid type to be 3 or 5, and any other table needs 5.
	 */
	private static boolean hasContainerWidth(Table table) {
		boolean result;
		if (table.isParentSection()) {
			Table ancestor;
			(ancestor = (Table) table.getAncestor(5)).getAllowAutoFit();
			table.getAllowAutoFit();
			TableGridAttr ancestorGridAttr = ancestor.getTableFormat().getTableGridAttr();
			if (table.getAllowAutoFit()) {
				result = TableGridAttr.isTypeThreeOrFive(ancestorGridAttr);
			} else {
				result = TableGridAttr.isTypeFive(ancestorGridAttr);
			}
		} else {

			result = isTopLevelTable(table);
		}

		return result;
	}

	static boolean isTopLevelTable(Table table) {
		Paragraph paragraph;
		return (table.getOutermostParentNode().getNodeType() != 19)
				&& !((paragraph = firstParagraphOf(table)) != null && isTableStartPara(paragraph));
	}

	/**
	 * Descends through first cells while the node has type 5 and is cast to Table. The node is
	 * returned only if it has type 8; an empty container or a nested table without cells gives
	 * null.
	 */
	private static Paragraph firstParagraphOf(Table table) {
		Node node = table;
		do {
			if ((node = ((Table) node).getFirstRow().getFirstCell()
					.getFirstSignificantContainer()) == null) {
				break;
			}
			if (node.getNodeType() != 5) {
				break;
			}
		} while (((Table) node).hasCells());

		if ((node != null) && (node.getNodeType() == 8)) {
			return (Paragraph) node;
		}
		return null;
	}

	private static boolean isTableStartPara(Paragraph paragraph) {
		ParaPropertyCollection paraProps;
		return (paraProps = paragraph.getParaProps(1)).hasIndentAttrs();
	}

	/**
	 * Extra room scales each auto column up proportionally. Too little room shrinks columns toward
	 * their content width, and only when some minimum is above its content.
	 */
	private static void adjustColumns(ColumnModel columns, int minTotal, int contentTotal,
			int width) {
		if (width == 0) {
			return;
		}
		if (minTotal == width) {
			return;
		}
		if (minTotal < width) {
			applyCellWidths(columns, width, minTotal, null);
		} else {
			int slack;
			if ((slack = minTotal - contentTotal) > 0) {
				spreadWidth(columns, slack, contentTotal, width, false);
			}
		}
	}

	/**
	 * Example: minimums 100 and 300, total 400 and width 800 give 200 and 600 with no delta. A
	 * non-null excluded needs one entry per column; a non-zero entry leaves that column as it is.
	 */
	static void applyCellWidths(ColumnModel columns, int width, int total, int[] excluded) {
		if ((excluded != null) && (excluded.length != columns.getCount())) {
			throw new IllegalArgumentException(
					"Parameter lengths do not match.");
		}
		int[] remainders = new int[columns.getCount()];
		int sum = 0;
		for (int index = 0; index < columns.getCount(); index++) {
			boolean included;
			if ((included = (excluded == null) || (excluded[index] == 0))) {
				ColumnInfo column;
				if (!(column = columns.getColumn(index)).hasFixedWidth()) {
					int scaled = MathUtil.divide(column.getMinWidth() * width, total);
					remainders[index] = MathUtil.remainderOf(column.getMinWidth() * width, total);
					column.setMinWidth(scaled);
					sum += scaled;
				}
			}
		}
		int delta = sum - width;
		applyDelta(columns, remainders, delta);
	}

	// Moves single units between columns whose rounding remainder matches the
	// direction of the delta until the delta is used up.
	static void applyDelta(ColumnModel columns, int[] remainders, int delta) {
		int remaining = delta;
		// Only columns whose remainder equals step itself get a unit, so a delta larger than the
		// number of such columns is left partly applied. Example: delta 2 gives step -1, and the
		// first two columns with remainder -1 each lose one.
		int step = delta > 0 ? -1 : 1;
		for (int index = 0; (index < remainders.length) && (remaining != 0); index++) {
			if (remainders[index] == step) {
				columns.getColumn(index).setMinWidth(
						columns.getColumn(index).getMinWidth() + step);
				remaining += step;
			}
		}
	}

	/**
	 * Returns the width the fixed columns took. The divisor is percentTotal when contentTotal is
	 * 0, so those columns fill the whole width; otherwise each takes its part of 5000. Example:
	 * width 10000 and fixed 1000 and 1500 give 4000 and 6000, or 2000 and 3000 when contentTotal
	 * is above 0.
	 */
	private static int spreadExtraWidth(ColumnModel columns, int percentTotal, int width,
			int lastPercentColumn, int contentTotal) {
		int divisor = percentTotal;
		if (contentTotal > 0) {
			divisor = 5000;
		}
		int total = contentTotal;
		int shrinkable = lastPercentColumn + 1;
		int[] remainders = new int[shrinkable];
		int shortfall = 0;

		for (int index = 0; index <= lastPercentColumn; index++) {
			ColumnInfo column;
			if ((column = columns.getColumn(index)).hasFixedWidth()) {
				int share = MathUtil.divide(width * column.getFixedWidth(),
						divisor);
				int remainder = MathUtil.remainderOf(width * column.getFixedWidth(),
						divisor);
				// A share at or below content width is raised to it; the column leaves shrinkable
				// and its remainder is dropped.
				if (share <= column.getContentWidths().getMinContentWidth()) {
					shortfall += column.getContentWidths().getMinContentWidth()
							- share;
					share = column.getContentWidths().getMinContentWidth();
					shrinkable--;
					remainder = 0;
				}
				total += share;
				column.setMinWidth(share);
				remainders[index] = remainder;
			} else {
				shrinkable--;
			}
		}

		int excess = total - width;
		// After such raising, or when other columns need room, the excess is taken back from
		// columns above their content and total falls by the amount taken. Otherwise only rounding
		// is corrected.
		if ((shortfall > 0) || (contentTotal > 0)) {
			total -= excess - distributeRemainder(columns, lastPercentColumn, shrinkable, excess);
		} else {
			applyDelta(columns, remainders, excess);
		}
		return total - contentTotal;
	}

	// Takes the excess width back from columns that are still wider than their
	// content and returns what could not be taken.
	static int distributeRemainder(ColumnModel columns, int lastColumn, int count, int excess) {
		// Example: columns at 120 and 105 with content 100 and 102, count 2, excess 10: the first
		// drops to 115, and the second stops at 102 and carries 2. The next round takes those 2
		// from the first, leaving 113 and returning 0.
		int remainingColumns = count;
		int carry = excess;
		while ((carry > 0) && (remainingColumns > 0)) {
			int perColumn = carry / remainingColumns;
			int leftover = carry % remainingColumns;
			carry = 0;
			for (int index = 0; index <= lastColumn; index++) {
				ColumnInfo column;
				(column = columns.getColumn(index)).getMinWidth();
				column.getContentWidths().getMinContentWidth();
				boolean atContentWidth;
				if (!(atContentWidth = column.getMinWidth() == column
						.getContentWidths().getMinContentWidth())) {
					// The first leftover columns take one extra unit, and carry from a column that
					// reached its content width is added to the next one.
					int extraUnit = leftover > 0 ? 1 : 0;
					leftover--;
					int newWidth;
					if ((newWidth = column.getMinWidth() - perColumn - extraUnit
							- carry) > column.getContentWidths()
									.getMinContentWidth()) {
						carry = 0;
					} else {
						carry = column.getContentWidths().getMinContentWidth()
								- newWidth;
						newWidth = column.getContentWidths()
								.getMinContentWidth();
						remainingColumns--;
					}
					column.setMinWidth(newWidth);
				}
			}
		}

		return carry;
	}

	/**
	 * For each row, the leading span goes to applyRowWidth, and each cell gets its summed column
	 * width under 3010 and its grid span. The trailing span goes to applyCellWidth. Finally the
	 * minimums are stored under 5103 and the grid type becomes 5.
	 */
	private void applyToTable(Table table) {
		NodeCollection rows = table.getRows();
		int rowIndex = 0;
		table.mergeHorizontallyMergedCells();
		for (CellRange rowLayout : rowLayouts) {
			Row row;
			do {

				row = (Row) rows.get(rowIndex++);
			} while (row.getCells().getCount() == 0);
			applyRowWidth(rowLayout.getStartWidth().getSpan(), row.getRowProps());
			NodeCollection cells = row.getCells();
			int cellIndex = 0;
			int gridColumn = rowLayout.getStartWidth().getSpan();
			for (CellSpan span : rowLayout.getCells()) {
				Cell cell = (Cell) cells.get(cellIndex++);
				// Example: a leading span of 1 with cell spans 2 and 1 gives the first cell
				// columns 1 and 2 and the second cell column 3.
				int cellWidth = columns.sumMinWidths(gridColumn, span.getSpan());

				cell.getCellAttrs().setAttr(3010, Integer.valueOf(cellWidth));
				cell.getCellAttrs().setGridSpan(span.getSpan());
				if (cell.getCellAttrs().getPreferredWidth().isAuto()) {
					cell.getCellAttrs().setPreferredWidth(
							span.getPreferredWidth());
				}
				gridColumn += span.getSpan();
			}

			applyCellWidth(rowLayout.getEndWidth(), row.getRowProps());
		}

		table.getTableFormat().setAttr(5103, columns.getMinWidths());
		table.getTableFormat().getTableGridAttr().setType(5);
	}

	/**
	 * Stores each span's column count under 3999 on its cell.
	 */
	private void clearCellMarks() {
		for (Iterator rowIterator = rowLayouts.iterator(); rowIterator.hasNext();) {
			CellRange rowLayout;
			for (Iterator spanIterator = (rowLayout = (CellRange) rowIterator.next()).getCells()
					.iterator(); spanIterator.hasNext();) {
				CellSpan span;
				(span = (CellSpan) spanIterator.next()).getCell().getCellAttrs()
						.setAttr(3999, Integer.valueOf(span.getSpan()));
			}
		}
	}

	/**
	 * A positive summed width sets 4250 and 5104. Otherwise 5104 is reset when the right indent is
	 * non-zero, and 4250 when the left indent is.
	 */
	private void applyRowWidth(int span, PropertyCollection props) {
		int width = 0;
		if (span > 0) {
			width = columns.sumMinWidths(0, span);
		}
		int rowWidth;
		if ((rowWidth = width) > 0) {
			props.setAttr(4250, rowWidth);
			props.setAttr(5104, span);
		} else {
			if (props.getRowRightIndent() != 0) {
				props.setAttr(5104, 0);
			}
			if (props.getRowLeftIndent() != 0) {
				props.setAttr(4250, 0);
			}
		}
	}

	/**
	 * Positive raw points set 4260 and 5105, with a span of at least 1; otherwise each attribute
	 * is reset to 0 only when it is non-zero.
	 */
	private static void applyCellWidth(CellSpan span, PropertyCollection props) {
		int points;
		if ((points = span.getPreferredWidth().getRawPoints()) > 0) {
			props.setAttr(4260, points);

			span.getSpan();
			props.setAttr(5105, Math.max(1, span.getSpan()));
		} else {
			span.getSpan();
			if (props.getCellSpanAttr() != 0) {
				props.setAttr(5105, 0);
			}
			if (props.getCellWidthAttr() != 0) {
				props.setAttr(4260, 0);
			}
		}
	}

	private boolean isFinished() {
		boolean unresolved = (percentWidth) || (mixedWidths);
		if ((needsGrid) && (!unresolved)) {
			return true;
		}
		return false;
	}

	private boolean hasNoTableWidth() {
		if (tableWidth == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Example: minimum content 1000 in a percent cell with raw value 2500 implies 2000. The
	 * largest such value is returned, or 0 when a table width is set.
	 */
	private int computeMaxPercent() {

		hasNoTableWidth();

		if (hasNoTableWidth()) {
			int maxWidth = 0;
			for (Iterator rowIterator = rowLayouts.iterator(); rowIterator.hasNext();) {
				CellRange rowLayout;
				for (Iterator spanIterator = (rowLayout = (CellRange) rowIterator.next()).getCells()
						.iterator(); spanIterator.hasNext();) {
					CellSpan span;
					if ((span = (CellSpan) spanIterator.next()).getPreferredWidth()
							.isPercent()) {
						int width;
						if ((width = span.getMinContentWidth() * 5000
								/ span.getPreferredWidth().getRawValue()) > maxWidth) {
							maxWidth = width;
						}
					}
				}
			}
			return maxWidth;
		}
		return 0;
	}

	private ArrayList<CellRange> rowLayouts;
	/**
	 * Null when the chosen width attribute is absent.
	 */
	private IntList2 gridWidths;
	private boolean autofitFirstCell;
	private boolean needsGrid;
	/**
	 * 0 means the first row has no preferred width.
	 */
	private int tableWidth;
	private boolean percentWidth;
	private boolean mixedWidths;

	/**
	 * Null until buildColumns runs.
	 */
	private ColumnModel columns;
}
