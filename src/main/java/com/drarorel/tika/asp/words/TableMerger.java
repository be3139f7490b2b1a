package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Diffs two tables at character level and then merges them row by row. The diff callbacks only
 * move positions and record rows as inserted or removed.
 */
final class TableMerger extends DiffBase
{
	/**
	 * 
	 * void merge(Table tableA, Table tableB, CompareContext mergeOptions) throws Exception
	 * Performs a row level merge between two matching tables.
	 * 
	 * @param tableA The table of the original document.
	 * @param tableB The table of the edited document.
	 * @param mergeOptions the compare context
	 * 
	 */
	static void merge(Table tableA, Table tableB, CompareContext mergeOptions) throws Exception
	{
		TableMerger merger = new TableMerger(tableA, tableB, mergeOptions);
		merger.mergeRows(tableA, tableB, mergeOptions);
	}

	/**
	 * 
	 * TableMerger(Table tableA, Table tableB, CompareContext mergeOptions) throws Exception
	 * 
	 * @param tableA The table of the original document.
	 * @param tableB The table of the edited document.
	 * @param mergeOptions the compare context
	 * 
	 */
	private TableMerger(Table tableA, Table tableB, CompareContext mergeOptions) throws Exception
	{
		super(new ComparisonTextIndex(tableA, mergeOptions),
				new ComparisonTextIndex(tableB, mergeOptions), mergeOptions);
		this.mergeOptions = mergeOptions;
	}

	private void mergeRows(Table tableA, Table tableB, CompareContext mergeOptions)
	throws Exception
	{
		TextEscaper.checkName(MessageFormatter.format("\n{{Table}} '{0}' -> '{1}'",
				getTextA(), getTextB()));

		// A vertical-merge mismatch in either direction is only reported; the merge still goes
		// ahead.
		if (!(canMergeVertically(tableA, tableB) && canMergeVertically(tableB, tableA)))
		{
			TextEscaper.checkName("Merged vertically in different way.");
		}

		//save the granularity and compare by characters 
		int granularity = mergeOptions.options.getGranularity();
		// Granularity is forced to 0 only for this diff and restored right after, so the caller's
		// setting applies again to later comparisons.
		mergeOptions.options.setGranularity(0);
		//do compare the tables using character granularity 
		generateDiff();

		//restore the granularity
		mergeOptions.options.setGranularity(granularity);

		int rowIndexA = 0;
		int rowIndexB = 0;

		RowCollection rowsA = tableA.getRows();
		RowCollection rowsB = tableB.getRows();
		// Loops until both row lists are used up. A removed row consumes a row of A only; an
		// inserted or matched row consumes one row from each table.
		while (rowIndexA < rowsA.getCount() || rowIndexB < rowsB.getCount())
		{
			Row rowA = null;
			if (rowIndexA < rowsA.getCount())
			{
				//fetch the row from the tableA
				rowA = rowsA.get(rowIndexA);

				//verify is row was removed
				if (this.removedRows.contains(rowA))
				{
					//delete the row in merged revision
					com.drarorel.tika.asp.words.NodeUtils.markDeleted(rowA, this.mergeOptions);

					//advance the row index
					rowIndexA++;
					continue;
				}
				else if (rowIndexB >= rowsB.getCount())
				{
					//delete the row if it is not present in tableB
					com.drarorel.tika.asp.words.NodeUtils.markDeleted(rowA, this.mergeOptions);

					//advance the row index
					rowIndexA++;
					continue;
				}
			}

			//fetch the current row from the Table B
			Row rowB = tableB.getRows().get(rowIndexB);

			//verify is row was inserted
			if (this.insertedRows.contains(rowB))
			{
				//insert the row at merged revision
				Row clonedRow = (Row)com.drarorel.tika.asp.words.NodeUtils.cloneNode(rowB, this.mergeOptions, true);

				//append the cloned row from merged revision
				if (rowA != null)
					rowA.getParentNode().insertBefore(clonedRow, rowA);
				else
					tableA.appendChild(clonedRow);

				// The clone is inserted before rowA, which shifts rowA up one index; incrementing
				// rowIndexA keeps it pointing at rowA.
				rowIndexA++;
				rowIndexB++;
			}
			else
			{
				//process row from both revisions
				RevisionMerger.mergeRows(rowA, rowB, this.mergeOptions);

				//start a new logical unit
				TextEscaper.enter();
				// Row contents are compared inside their own enter/exit unit.
				RowDiffer.compareRows(rowA, rowB, this.mergeOptions);
				//exit the logical unit
				TextEscaper.exit(); 

				rowIndexA++;
				rowIndexB++;
			}
		}
	}

	/**
	 * 
	 * boolean canMergeVertically(Table tableA, Table tableB)
	 * method is checking is two tables are possible to be merged by vertical
	 * merge. it means that all cells in merger have the same vertical merge.
	 * 
	 * @param tableA The table of the original document.
	 * @param tableB The table of the edited document.
	 * @return <b>true</b> if it is possible to merge the tables vertically, otherwise <b>false</b>.
	 */
	private static boolean canMergeVertically(Table tableA, Table tableB)
	{
		RowCollection rowsA = tableA.getRows();
		Iterator<Row> itRowsA = rowsA.iterator();
		while (itRowsA.hasNext())
		{
			Row curRowA = itRowsA.next();
			for (Cell curCellA : curRowA.getCells())
			{
				if (curCellA.getCellAttributes().getVerticalMerge() != CellMerge.NONE)
				{
					if (tableB.getRows().getCount() <= curRowA.getRowIndex())
					{
						//no row in Table B
						return false;
					}
					else if (tableB.getRows().get(curRowA.getRowIndex()).getCells().getCount() <=
							curCellA.getCellIndexInRow())
					{
						//no cell in Table B
						return false;
					}
					else
					{
						Cell curCellB = tableB.getRows().get(curRowA.getRowIndex())
								.getCells().get(curCellA.getCellIndexInRow());

						//if vertical merge is not the same
						if (curCellB.getCellAttributes().getVerticalMerge() !=
								curCellA.getCellAttributes().getVerticalMerge())
							return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * The diff callbacks only move the A and B positions. This one advances B alone.
	 */
	@Override
	protected final int measureSpan(int diffType)
	{
		this.setPosB(this.getPosB() + diffType);
		return 0;
	}

	@Override
	protected final void deleteRun(int diffType)
	{
		this.setPosA(this.getPosA() + diffType);
	}

	@Override
	protected final void insertRun(int diffType)
	{
		this.setPosA(this.getPosA() + diffType);
		this.setPosB(this.getPosB() + diffType);
	}

	@Override
	protected final int insertSpecialChar(char c)
	{
		if(c == '\ue003')
		{
			NodeUtils.addItem(this.insertedRows, this.currentNodeB());
		}

		this.setPosB(this.getPosB() + 1);

		return 0;
	}

	@Override
	protected final void deleteSpecialChar(char c)
	{
		// Recorded before posA advances, so currentNodeA still refers to the marker's node.
		if(c == '\ue003')
		{
			NodeUtils.addItem(this.removedRows, this.currentNodeA());
		}

		this.setPosA(this.getPosA() + 1);
	}

	@Override
	protected final void insertSpecialMarker(char marker)
	{
		// A marker takes up one position in both A and B.
		this.setPosA(this.getPosA() + 1);
		this.setPosB(this.getPosB() + 1);
	}

	private CompareContext mergeOptions;

	private ArrayList<Node> insertedRows = new ArrayList<Node>();
	private ArrayList<Node> removedRows = new ArrayList<Node>();
}
