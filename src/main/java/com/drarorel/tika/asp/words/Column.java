package com.drarorel.tika.asp.words;

/**
 * Table node of the story layout (type 4). Its rows (RowBox) are chained from head to tail; its
 * format is the table's RowFormat2. Width metrics are gathered from the cells of every row and
 * kept until a cell reports a change.
 */
final class Column extends LinkedNodeList
{
	@Override
	final int getType() { return 4; }

	/**
	 * The boxes of a row are laid out in the container that the owner of this table provides.
	 */
	@Override
	final ContainerNode getHandler(DocumentPart master) throws Exception
	{
		return getOwner().getHandler(master);
	}

	final RowFormat2 getFormat()
	{
		return (RowFormat2) getFrameProps();
	}

	/**
	 * Left indent of the table, from its format.
	 */
	final int getIndentWidth()
	{
		return getFormat().getLeftIndent();
	}

	/**
	 * A table with frame properties floats.
	 */
	final boolean isFloating()
	{
		return getFormat() != null && getFormat().hasFrame();
	}

	/**
	 * The table that follows this one in the story, or null when the next node is not a table.
	 */
	final Column getNextColumn()
	{
		LayoutNode3 next = getPrev();
		return next instanceof Column ? (Column) next : null;
	}

	/**
	 * Widest row of the table; an empty table gives 0.
	 */
	final int getWidth() throws Exception
	{
		int width = 0;

		for (LayoutNode3 row = getHead(); row != null; row = row.getPrev())
			width = Math.max(width, ((RowBox) row).getTotalWidth());

		return width;
	}

	final int getBaseWidth() throws Exception
	{
		return getMetrics().getBaseWidth();
	}

	final int getMinWidth() throws Exception
	{
		return getMetrics().getMinContentWidth();
	}

	/**
	 * Integer.MIN_VALUE when the table has no row to measure.
	 */
	final int getMaxWidth() throws Exception
	{
		return getHead() == null ? Integer.MIN_VALUE : getMetrics().getMaxContentWidth();
	}

	/**
	 * The widths of each row are the sums over its cells; the table takes the largest row sums.
	 */
	private ColumnSize getMetrics() throws Exception
	{
		if (metrics == null)
		{
			ColumnSize result = new ColumnSize();

			for (LayoutNode3 row = getHead(); row != null; row = row.getPrev())
			{
				ColumnSize rowSize = new ColumnSize();

				for (LayoutNode3 cell = ((RowBox) row).getHead(); cell != null; cell = cell.getPrev())
				{
					ColumnSize cellSize = ((TableCellBox) cell).getMetrics();
					rowSize.setBaseWidth(rowSize.getBaseWidth() + cellSize.getBaseWidth());
					rowSize.setMinContentWidth(rowSize.getMinContentWidth() + cellSize.getMinContentWidth());
					rowSize.setMaxContentWidth(rowSize.getMaxContentWidth() + cellSize.getMaxContentWidth());
				}

				result.merge(rowSize);
			}

			metrics = result;
		}

		return metrics;
	}

	/**
	 * A changed cell makes the table widths stale, and those of the cell holding this table.
	 */
	final void invalidateCell(TableCellBox cell)
	{
		metrics = null;

		if (getOwner() instanceof TableCellBox)
			((TableCellBox) getOwner()).invalidateLayout();
	}

	/**
	 * Marks the table as one that the table layout could not handle; it is skipped from then on.
	 */
	final void markInvalid()
	{
		invalid = true;
	}

	final boolean isSkipped()
	{
		return invalid;
	}

	private ColumnSize metrics;
	private boolean invalid;
}
