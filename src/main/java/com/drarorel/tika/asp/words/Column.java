/*
 * Walks rows and cells from getHead through getPrev until null. Two results are cached: the summed
 * cell metrics, cleared by invalidateCell and setBounds, and the column grid, rebuilt by
 * updateGrid when the format's column count changes. Everything else is read at call time from
 * getFormat and getSettings, including through the inner view classes, whose getters create them
 * fresh each time.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;

/**
 * Table node of the story layout (type 4). Its rows (RowBox) are chained from head to tail; its
 * format is the table's LayoutTableFormat. Width metrics are gathered from the cells of every row and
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

	final LayoutTableFormat getFormat()
	{
		return (LayoutTableFormat) getFrameProps();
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
		// Following nodes are reached with getPrev, the same step the row and cell loops take from
		// getHead.
		LayoutTreeNode next = getPrev();
		return next instanceof Column ? (Column) next : null;
	}

	/**
	 * Widest row of the table; an empty table gives 0.
	 */
	final int getWidth() throws Exception
	{
		int width = 0;

		// Each row is cast to RowBox, so every node in this list must be one.
		for (LayoutTreeNode row = getHead(); row != null; row = row.getPrev())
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
		// metrics is private and is cleared only by invalidateCell and setBounds, so after the
		// first call the sums stay fixed until one of them runs.
		if (metrics == null)
		{
			ColumnSize result = new ColumnSize();

			for (LayoutTreeNode row = getHead(); row != null; row = row.getPrev())
			{
				ColumnSize rowSize = new ColumnSize();

				// For one row, each of the three widths is the sum over its cells: cells with base
				// widths 100 and 250 give a row base of 350, and likewise for the minimum and
				// maximum content widths.
				for (LayoutTreeNode cell = ((RowBox) row).getHead(); cell != null; cell = cell.getPrev())
				{
					ColumnSize cellSize = ((TableCellBox) cell).getMetrics();
					rowSize.setBaseWidth(rowSize.getBaseWidth() + cellSize.getBaseWidth());
					rowSize.setMinContentWidth(rowSize.getMinContentWidth() + cellSize.getMinContentWidth());
					rowSize.setMaxContentWidth(rowSize.getMaxContentWidth() + cellSize.getMaxContentWidth());
				}

				// Each row's sums are merged into the table result before the next row is read.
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
		// Clearing metrics makes the next getMetrics call rebuild the sums from all rows.
		metrics = null;

		// When this table sits in a cell, the change is also reported to the cell that holds it.
		if (getOwner() instanceof TableCellBox)
			((TableCellBox) getOwner()).invalidateLayout();
	}

	/**
	 * Marks the table as one that the table layout could not handle; it is skipped from then on.
	 */
	final void markInvalid()
	{
		// Once set, the flag stays set; nothing in this class clears it.
		invalid = true;
	}

	final boolean isSkipped()
	{
		return invalid;
	}

	/**
	 * Cached table layout results are kept while the layout is locked.
	 */
	final boolean isLayoutLocked()
	{
		return getSettings().isLocked();
	}

	/**
	 * A table that does not allow autofit has a fixed layout: its cells keep their widths.
	 */
	final boolean hasFixedLayout()
	{
		return !getFormat().isAllowAutoFit();
	}

	/**
	 * A table nested in a table cell: positions are taken from the cell that holds it.
	 */
	final boolean isMerged()
	{
		return getOwner() != null && getOwner().getType() == 16;
	}

	/**
	 * A table laid out as a plain block of the text flow: it neither floats nor sits in a cell.
	 */
	final boolean isSimpleBlock()
	{
		return !isFloating() && !isMerged();
	}

	/**
	 * Vertical offset of the rows below the top of the table: the padding above the first row.
	 */
	final int getColumnNumber()
	{
		return getFormat().getTopPadding();
	}

	/**
	 * The grid of the table: the widths of its grid columns, taken from the table format when
	 * first asked, which the cell layout (CellLayout.layoutTable) replaces; its kind (as GridAttr:
	 * 3 fixed, 5 percent) is set by the grid layout.
	 */
	final GridAttr getGridAttr()
	{
		updateGrid();
		return grid;
	}

	/**
	 * The grid whose kind the grid layout sets (see getGridAttr).
	 */
	final GridAttr getColumns()
	{
		return getGridAttr();
	}

	/**
	 * Takes the grid from the table format again when it has not been built yet or the format's
	 * number of grid columns changed; the kind set on it is kept.
	 */
	final void updateGrid()
	{
		int count = getFormat().getColumnsCount();
		// The grid is kept while its width count matches the format's column count. With 3 format
		// columns and 3 widths it is returned as is. If the format gains a column, or a
		// replacement width list of another length was set, it is rebuilt.
		if (grid != null && grid.getWidthList().getCount() == count)
			return;
		// The kind survives the rebuild, and a first grid starts with kind 0.
		int kind = grid == null ? 0 : grid.getKind();
		int[] widths = getFormat().getGridColumns();
		// A format without grid columns gives an empty width list.
		grid = new GridAttr(widths == null ? new IntList2() : new IntList2(widths));
		grid.setKind(kind);
	}

	/**
	 * The kind of the table grid (see getGridAttr).
	 */
	final int getGridMode()
	{
		return getGridAttr().getKind();
	}

	/**
	 * The width properties the cell layout reads: the preferred width of the table format and
	 * the indents and width of the first row.
	 */
	final TableProperties getProperties()
	{
		// The views hold no state of their own, so one obtained before a change to the format or
		// settings still reports current values.
		return new TableProperties();
	}

	/**
	 * Sets the horizontal bounds the table is laid out in (a text box gives its margins).
	 */
	final void setBounds(int left, int right)
	{
		boundsLeft = left;
		boundsRight = right;
		// New bounds also clear the cached width metrics.
		metrics = null;
	}

	final LayoutTactic getLayoutTactic()
	{
		return new LayoutTactic();
	}

	final ColumnProps getColumnProps()
	{
		return new ColumnProps();
	}

	final LayoutOptions getLayoutOptions()
	{
		return new LayoutOptions();
	}

	final LayoutInfo getLayoutInfo()
	{
		return new LayoutInfo();
	}

	final TableLayout getLayout()
	{
		return new TableLayout();
	}

	/**
	 * How the cells of the table are measured.
	 */
	final class LayoutTactic
	{
		/** Cells run right to left: start and end borders swap. */
		boolean isReversed()
		{
			return getSettings().isRightToLeft();
		}

		/** Cell widths are measured from their content unless the layout is fixed. */
		boolean isMeasured()
		{
			return !hasFixedLayout();
		}

		/**
		 * The table's offset from the cell it is nested in: its left indent (negative when the
		 * table reaches into the cell margin).
		 */
		int getOffset()
		{
			return getIndentWidth();
		}
	}

	/**
	 * Width properties of the table.
	 */
	final class ColumnProps
	{
		/** The table has no preferred width. */
		boolean isAutoWidth()
		{
			// A null preferred width counts as auto.
			return getFormat().getPreferredWidth() == null || getFormat().getPreferredWidth().isAuto();
		}
	}

	/**
	 * Options of the frame layout of the table.
	 */
	final class LayoutOptions
	{
		/** Frames use the compact offsets of the compatibility layout. */
		boolean isCompact()
		{
			return getSettings().isCompatMode();
		}
	}

	/**
	 * Placement of the table within its container.
	 */
	final class LayoutInfo
	{
		/** The cells of a row are visited from the last: the table runs right to left. */
		boolean isTableLayout()
		{
			return getLayoutTactic().isReversed();
		}

		/** Text wraps around the table: it floats. */
		boolean isWrapped()
		{
			return isFloating();
		}

		/** The left bound the table is laid out from. */
		int getLeftEdge()
		{
			return boundsLeft;
		}
	}

	/**
	 * Whether and how the grid of the table is laid out.
	 */
	final class TableLayout
	{
		boolean isEnabled()
		{
			return getSettings().isEnabled();
		}

		/** Floating and skipped tables keep the grid they have. */
		boolean isSupported()
		{
			// isSupported reads isSkipped, so a table marked by markInvalid stays unsupported.
			return !isSkipped() && !isFloating();
		}

		WidthMode getMode()
		{
			return new WidthMode();
		}
	}

	/**
	 * The widths of the table as the cell layout reads them.
	 */
	final class TableProperties
	{
		/** The preferred width of the table. */
		PreferredWidth getPreferredWidth()
		{
			return getFormat().getPreferredWidth();
		}

		/** The width of the first row. */
		int getTotalWidth()
		{
			LayoutRowFormat row = firstRow();
			return row == null ? 0 : row.getRowWidth();
		}

		/** The left indent of the first row, or of the table when it has no row. */
		int getLeftIndent()
		{
			LayoutRowFormat row = firstRow();
			return row == null ? getIndentWidth() : row.getLeftIndent();
		}

		/** The right indent of the first row. */
		int getRightIndent()
		{
			LayoutRowFormat row = firstRow();
			return row == null ? 0 : row.getRightIndent();
		}

		private LayoutRowFormat firstRow()
		{
			// When the head is null or not a RowBox there is no first row, and the getters fall
			// back to 0 or to the table's left indent.
			return getHead() instanceof RowBox ? ((RowBox) getHead()).getProperties() : null;
		}
	}

	/**
	 * The kind of preferred width of the table.
	 */
	final class WidthMode
	{
		boolean isAuto()
		{
			return new ColumnProps().isAutoWidth();
		}

		boolean isFixed()
		{
			// A preferred width that is neither auto nor in points makes both isAuto and isFixed
			// false.
			return getFormat().getPreferredWidth() != null && getFormat().getPreferredWidth().isPoints();
		}
	}

	/**
	 * Built lazily by updateGrid and replaced only there.
	 */
	private GridAttr grid;
	/**
	 * boundsLeft is set by setBounds and reported by LayoutInfo.getLeftEdge.
	 */
	private int boundsLeft;
	private int boundsRight;
	/**
	 * Cached sums of getMetrics; null means they must be rebuilt.
	 */
	private ColumnSize metrics;
	private boolean invalid;
}
