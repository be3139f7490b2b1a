/*
 * Builds a width model of a table for layout. The constructor walks every row and its cells,
 * wrapping each in a CellInfo2. It adds placeholder cells for grid-before and grid-after columns
 * and gives each cell default and minimum widths. It then allocates one empty ColumnInfo per
 * column of the widest row. computeWidth chooses the table width. It uses an explicit point width,
 * or else the container's content width, scaled by a percent width or capped, and then raised to
 * the minimum.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class TableLayout2
{
	private Binding table;
	TableLayout2(Binding table) throws Exception
	{
		this.table = table;
		int width;
		this.preferredWidth = this.table.getTableProperties().getPreferredWidth();
		this.rowOffset = 0;
		// Counted before the rows are built so the column array matches the widest row.
		int columns = countColumns(this.table);

		int positionIndex = 0;
		for (ElementHolder row = (ElementHolder)(this.table).getFirstChild(); row != null; row = (ElementHolder)row.getPrevNode())
		{
			TableRow2 tableRow = new TableRow2();
			CollectionUtil.add(this.rows, tableRow);

			// Real cells start after the gridBefore columns, so the first cell's offset equals
			// gridBefore.
			int currentColumn = row.getRowFormat().getGridBefore();
			if (0 < row.getRowFormat().getGridBefore())
			{
				tableRow.addCell(new CellInfo2((TableCellNode)row.getFirstChild(), 0, positionIndex, -1));
			}

			for (TableCellNode cell = (TableCellNode)row.getFirstChild(); (cell != null) && (cell.isFirstNode() == false); cell = (TableCellNode)cell.getPrevNode())
			{
				CellInfo2 cellInfo = new CellInfo2(cell, currentColumn, positionIndex, 0);
				// Auto-fit takes the cell's measured widths. Otherwise a positive point preferred
				// width fixes both min and max to it.
				if (this.table.getTableProperties().isAutoFit())
				{
					cellInfo.minWidth = Math.max(cellInfo.minWidth, cell.getMinWidth());
					cellInfo.maxWidth = Math.max(cellInfo.maxWidth, cell.getMaxWidth());
				}
				else if (((IndentProps)cell.getProperties()).getPreferredWidth().isPoints() && (0 < ((IndentProps)cell.getProperties()).getPreferredWidth().getRawValue()))
				{
					width = ((IndentProps)cell.getProperties()).getPreferredWidth().getRawValue();
					cellInfo.maxWidth = width;
					cellInfo.minWidth = width;
				}
				// Defaults follow: a max of 0 becomes 1440, min rises to at least 20, and max to
				// at least min. A point width of 10 ends as min 20 and max 20.
				if (cellInfo.maxWidth == 0)
				{
					cellInfo.maxWidth = 1440;
				}
				cellInfo.minWidth = Math.max(cellInfo.minWidth, 20);
				cellInfo.maxWidth = Math.max(cellInfo.maxWidth, cellInfo.minWidth);

				tableRow.addCell(cellInfo);

				// Advances the grid offset by this cell's span so the next cell and any grid-after
				// placeholder get the right column.
				currentColumn += ((IndentProps)cell.getProperties()).getColumnsCount();
			}
			if (0 < row.getRowFormat().getGridAfter())
			{
				TableCellNode last = (TableCellNode)row.getLastChild();
				// The grid-after placeholder is built from the node after the row's last child and
				// takes the offset reached after all cells.
				tableRow.addCell(new CellInfo2((TableCellNode)last.getNextNode(), currentColumn, positionIndex, 1));
			}
			positionIndex++;
		}
		this.columns = new ColumnInfo[columns];
		// Fills the array from the last index down; every slot gets a fresh ColumnInfo.
		while (0 < columns--)
		{
			this.columns[columns] = new ColumnInfo();
		}
	}
	/**
	 * A non-negative column is used as a list index within the row, not as a grid column.
	 */
	final CellInfo2 getCell(int row, int column)
	{
		return ((TableRow2)this.rows.get(row)).getCellAt(column);
	}
	final ColumnInfo getColumn(int column)
	{
		return this.columns[column];
	}
	final int getRowCount()
	{
		return this.rows.size();
	}
	final int getColumnsCount()
	{
		return this.columns.length;
	}

	/**
	 * The point branch uses getRawPoints as is; the other branch first divides the content width
	 * by 50. Example: content 450000 gives 9000, and a 50 percent width makes 4500. The cap
	 * applies only when there is no percent width, and minimum is applied last in both branches.
	 */
	final int computeWidth(int minimum, int cap) throws Exception
	{
		int width;
		if ((this.preferredWidth.isPoints()) && (this.preferredWidth.hasPositiveValue()))
		{
			width = this.preferredWidth.getRawPoints();
		}
		else
		{
			int contentWidth = computeContentWidth();
			width = contentWidth / 50;
			if ((this.preferredWidth.isPercent()) && (this.preferredWidth.hasPositiveValue()))
			{
				width = (int)(width * this.preferredWidth.getValue() / 100.0D);
			}
			else
			{
				width = Math.min(width, cap);
			}
		}
		width = Math.max(width, minimum);

		return width;
	}

	/**
	 * Reads the width from the container of the first row's owner, by node type. Type 16 gives its
	 * width minus left and right margins. Types 256 and 512 give the width of its own container.
	 * Type 2 takes the cell width, lowered to the smallest column width when there are several
	 * unequal columns, plus the margin width. Types 1024 and 2048 give their width plus the margin
	 * width. Any other type throws. The left indent is then subtracted, and the result is floored
	 * at 0.
	 */
	private int computeContentWidth() throws Exception
	{
		TableCell cell;
		WordNode wordNode;
		int width;
		LayoutNode binding;
		switch ((binding = ((ElementHolder)this.table.getFirstChild()).getOwner().getContainer()).getNodeType())
		{
		case 16:
			wordNode = (WordNode)binding;
			width = wordNode.getWidth() - (wordNode.getLeftMargin() + wordNode.getRightMargin());
			break;
		case 256:
		case 512:
			width = binding.getContainer().getWidth();
			break;
		case 2:
			cell = (TableCell)binding;
			NodeProperties props = (NodeProperties)((ContainerNode)cell.getParentNode()).getProperties();
			width = cell.getWidth();
			if (1 < props.getColumnWidths().length && props.isEqualWidth() == false)
			{
				int column = 0;
				while (column < props.getColumnWidths().length)
				{
					width = Math.min(width, props.getColumnWidths()[column]);

					column++;
				}
			}
			width += computeMarginWidth();
			break;
		case 1024:
		case 2048:
			width = binding.getWidth() + computeMarginWidth();
			break;
		default:
			throw new UnsupportedOperationException(new StringBuilder().append("Cannot compute width of ").append(binding.toString()).toString());
		}
		return Math.max(0, width - this.table.getTableProperties().getLeftIndent());
	}

	/**
	 * Adds the first cell's left padding and half its border 1 width to the right padding and half
	 * the border 2 width of the node after the first row's last child.
	 */
	private int computeMarginWidth()
	{
		return ((IndentProps)((TableCellNode)((ElementHolder)this.table.getFirstChild()).getFirstChild()).getProperties()).getLeftPadding()
				+ NodeUtils.getBorderWidth((TableCellNode)((ElementHolder)this.table.getFirstChild()).getFirstChild(), 1) / 2
				+ ((IndentProps)((TableCellNode)((TableCellNode)((ElementHolder)this.table.getFirstChild()).getLastChild()).getNextNode()).getProperties()).getRightPadding()
				+ NodeUtils.getBorderWidth((TableCellNode)((TableCellNode)((ElementHolder)this.table.getFirstChild()).getLastChild()).getNextNode(), 2) / 2;
	}

	/**
	 * A row's total is gridBefore plus gridAfter plus each cell's column count; the result is the
	 * largest row total, or 0 with no rows. Example: gridBefore 1 with cells spanning 2 and 1
	 * gives 4.
	 */
	static int countColumns(Binding binding)
	{
		int columns = 0;
		for (ElementHolder row = (ElementHolder)binding.getFirstChild(); row != null; row = (ElementHolder)row.getPrevNode())
		{
			int currentRow = row.getRowFormat().getGridBefore() + row.getRowFormat().getGridAfter();
			for (TableCellNode cell = (TableCellNode)row.getFirstChild(); (cell != null) && (cell.isFirstNode() == false); cell = (TableCellNode)cell.getPrevNode())
			{
				currentRow += ((IndentProps)cell.getProperties()).getColumnsCount();
			}
			columns = Math.max(columns, currentRow);
		}
		return columns;
	}
	/**
	 * One TableRow2 per table row, in traversal order.
	 */
	private ArrayList<TableRow2> rows = new ArrayList();
	PreferredWidth preferredWidth;
	int minWidth;
	int maxWidth;
	int rowOffset;
	boolean isFixedLayout;
	private ColumnInfo[] columns;
	ArrayList<CellInfo2> cellList;
}
