/*
 * Holds one table row's layout data for a single cell: column span, preferred width, four insets,
 * min/max widths and its grid position. The constructor's type argument picks the source. Zero
 * reads the cell's own properties. A negative type builds a placeholder for the row's grid-before
 * columns, and a positive type one for its grid-after columns. Instances sort by column span, then
 * row index, then column offset.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class CellInfo2 implements Comparable
{
	CellInfo2(TableCellNode cell, int columnOffset, int rowOffset, int type)
	{
		this.sequence = columnOffset;
		this.rowIndex = rowOffset;
		// True when the cell has a previous sibling.
		this.hasContent = (null != cell.getPrevSibling());

		IndentProps props = (IndentProps)cell.getProperties();
		if (type == 0)
		{
			this.columnSpan = props.getColumnsCount();
			this.preferredWidth = props.getPreferredWidth();
			// Insets divide by 50 with integer truncation; border insets also halve, so a border
			// width of 150 gives 150/50/2 = 1.
			this.topInset = (props.getLeftPadding() / 50);
			this.bottomInset = (props.getRightPadding() / 50);
			this.leftInset = (props.getBorders().getBorder(1).getLineWidth() / 50 / 2);
			this.rightInset = (props.getBorders().getBorder(2).getLineWidth() / 50 / 2);
		}
		else if (type < 0)
		{
			cell.isLastNode();
			((ElementHolder)cell.getParentNode()).getRowFormat().getGridBefore();
			// A grid-before placeholder spans the row's gridBefore count and keeps only a right
			// inset, taken from border 1.
			this.columnSpan = ((ElementHolder)cell.getParentNode()).getRowFormat().getGridBefore();
			this.preferredWidth = PreferredWidth.AUTO;
			this.topInset = 0;
			this.bottomInset = 0;
			this.leftInset = 0;
			this.rightInset = (props.getBorders().getBorder(1).getLineWidth() / 50 / 2);
		}
		else
		{
			((TableCellNode)cell.getPrevNode()).isFirstNode();
			((ElementHolder)cell.getParentNode()).getRowFormat().getGridAfter();
			// A grid-after placeholder spans the row's gridAfter count and keeps only a left
			// inset, taken from border 2.
			this.columnSpan = ((ElementHolder)cell.getParentNode()).getRowFormat().getGridAfter();
			this.preferredWidth = PreferredWidth.AUTO;
			this.topInset = 0;
			this.bottomInset = 0;
			this.leftInset = (props.getBorders().getBorder(2).getLineWidth() / 50 / 2);
			this.rightInset = 0;
		}
	}

	/**
	 * A later key decides only when every earlier key is equal.
	 */
	private int compareCells(CellInfo2 other)
	{
		if (this.columnSpan != other.columnSpan)
		{
			return CollectionUtil.compare(this.columnSpan, other.columnSpan);
		}
		if (this.rowIndex != other.rowIndex)
		{
			return CollectionUtil.compare(this.rowIndex, other.rowIndex);
		}
		return CollectionUtil.compare(this.sequence, other.sequence);
	}
	@Override
	public final int compareTo(Object obj)
	{
		// Throws ClassCastException when obj is not a CellInfo2.
		return compareCells((CellInfo2)obj);
	}

	int columnSpan;
	PreferredWidth preferredWidth = PreferredWidth.AUTO;
	boolean hasContent;
	int topInset;
	int leftInset;
	int sequence;
	private int rowIndex;
	int minWidth;
	int maxWidth;
	int rightInset;
	int bottomInset;
}
