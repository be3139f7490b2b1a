package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * Cells of one row, kept in the order added.
 */
final class TableRow2
{
	/**
	 * A non-negative offset indexes the list directly. A negative one adds each cell's span until
	 * it reaches 0 and returns the next cell, or null on overshoot. Example: -2 with spans 1, 1
	 * returns the third cell.
	 */
	final CellInfo2 getCellAt(int requiredOffset)
	{
		if (requiredOffset >= 0)
		{
          return this.cells.get(requiredOffset);
		}

		int currentOffset = 0;
		while (currentOffset < this.cells.size())
		{
			CellInfo2 cellInfo = (CellInfo2)this.cells.get(currentOffset);
			if (requiredOffset == 0)
			{
				return cellInfo;
			}
			requiredOffset += cellInfo.columnSpan;
			if (requiredOffset > 0)
			{
				break;
			}
			currentOffset++;
		}
		return null;
	}
	final void addCell(CellInfo2 cellInfo)
	{
		CollectionUtil.add(this.cells, cellInfo);
	}

	private ArrayList<CellInfo2> cells = new ArrayList();
}
