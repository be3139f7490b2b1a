/*
 * Moves a cell reference up or down a table one row at a time, stopping in each row at the cell
 * whose right edge first reaches the source cell's right edge. The target edge is computed once,
 * in the constructor. Each hasMoreInDirection call then shifts the row and rescans it for that
 * edge.
 */
package com.drarorel.tika.asp.words;

final class ColumnWidthCursor extends CellIterator {
	ColumnWidthCursor(TableRegion range) {
		super(range);
		switch (range.getDirection()) {
		case 0:
			direction = -1;
			break;

		case 1:
			direction = 1;
			break;

		default:
			throwUnknownDirection();
			break;
		}
		// The target is the summed widths up to and including the start cell. With widths 100 and
		// 150 and the start at index 1, the target is 250, so a row of 200, 30 and 40 stops at
		// index 2.
		targetWidth = sumWidthUpTo(cellEnumerator.getCell());
	}

	private static double sumWidthUpTo(Cell startCell) {
		double columnWidth = 0.0D;
		Row parentRow = startCell.getParentRow();
		for (int i = 0; i <= startCell.getCellIndexInRow(); i++)
			columnWidth += parentRow.getCells().get(i).getCellFormat().getWidth();

		return columnWidth;
	}

	@Override
	protected final boolean hasMoreInDirection() {
		if (finished)
			return false;
		boolean flag = cellEnumerator.moveRow(direction);
		if (flag) {
			flag = advanceToWidth();
			if (!flag) {
				boolean atOneRowDist = Math.abs(cellEnumerator.getRow() - range.getSource().getRow()) == 1;
				// On the row adjacent to the source, fall back to the source's column once.
				if (atOneRowDist) {
					cellEnumerator.setColumn(0);
					flag = cellEnumerator.moveColumn(range.getSource().getColumn());
					// Setting this makes the next call return false, so the fallback happens only
					// once.
					finished = true;
				}
			}
		}
		return flag;
	}

	private boolean advanceToWidth() {
		boolean done = false;
		Cell sourceCell = range.getSource().getCell();
		CellCollection rowCells = sourceCell.getParentRow().getParentTable().getRows()
				.get(cellEnumerator.getRow()).getCells();
		int ci = 0;
		double left = 0.0D;
		for (; ci < rowCells.getCount(); ++ci) {
			left += rowCells.get(ci).getCellFormat().getWidth();
			done = left >= targetWidth - 1e-13;
			if (done)
				break;
		}

		if (done)
			cellEnumerator = new CellReference(rowCells.get(ci));
		return done;
	}

	private double targetWidth;
	private int direction;
	private boolean finished;
}
