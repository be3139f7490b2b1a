/*
 * Compares two table rows cell by cell. Rows with equal cell counts are paired by index; otherwise
 * the rows' text is diffed, and the DiffBase callbacks advance positions A and B and collect cells
 * whose end-of-cell marks appear in only one row. Inserted cells are then cloned into row A and
 * deleted ones are marked. The remaining cells are paired and compared, each comparison wrapped in
 * a TextEscaper enter and exit.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class RowDiffer extends DiffBase
{
	static void compareRows(Row rowA, Row rowB, CompareContext context) throws Exception
	{
		RowDiffer rowDiffer;

		if(rowA.getCells().getCount() == rowB.getCells().getCount())
		{
			for(int i = 0; i < rowA.getCells().getCount(); i++)
			{
				Cell cellA = rowA.getCells().get(i);
				Cell cellB = rowB.getCells().get(i);

				RevisionMerger.mergeCells(cellA, cellB, context);

				TextEscaper.enter();

				NodeTextDiffer.compareNodes(cellA, cellB, context);

				TextEscaper.exit();
			}
		}
		else
		{
			rowDiffer = new RowDiffer(rowA, rowB, context);

			rowDiffer.diffRows(rowA, rowB, context);
		}
	}

	private RowDiffer(Row row1, Row row2, CompareContext context) throws Exception
	{
		super(new ComparisonTextIndex(row1, context), new ComparisonTextIndex(row2, context), context);

		this.context = context;
	}
	
	private void diffRows(Row rowA, Row rowB, CompareContext context) throws Exception
	{
		Cell cellA;
		Cell cellB;
		int iA;
		int iB;

		TextEscaper.checkName(MessageFormatter.format("\n{{Row}} '{0}' -> '{1}'", this.getTextA(),

			this.getTextB()));

		int g = context.options.getGranularity();

		// The row-level diff runs with granularity 0, and the caller's setting is restored
		// afterwards.
		context.options.setGranularity(0);

		this.generateDiff();

		context.options.setGranularity(g);

		for(Cell cell : this.insertedCells)
		{
			Cell cloned = (Cell)NodeUtils.cloneNode(cell, this.context, true);

			// The clone goes at the index the cell has in row B. If the cell currently at that
			// index is nested, the clone is placed before that cell's ancestor that is a direct
			// child of the row.
			Cell insertBefore = rowA.getCells().get(cell.getCellIndexInRow());

			if(insertBefore == null || insertBefore.getParentNode().getNodeType() == NodeType.ROW)
				rowA.getCells().insert(cell.getCellIndexInRow(), cloned);
			else
			{
				Node node = insertBefore;

				// climb to the ancestor that sits directly in the row
				while(node.getParentNode().getNodeType() != NodeType.ROW)
					node = node.getParentNode();

				rowA.insertBefore(cloned, node);
			}
		}

		for(Cell cell : this.deletedCells)
			NodeUtils.markDeleted(cell, this.context);

		iA = 0;
		iB = 0;

		while(iA < rowA.getCells().getCount() || iB < rowB.getCells().getCount())
		{
			cellA = rowA.getCells().get(iA);
			cellB = rowB.getCells().get(iB);

			// Deleted cells have no counterpart in row B, so only iA moves past them. Inserted
			// clones came from row B, so both indexes move past them without a comparison.
			if(cellA.getCellAttributes().hasDeleteRevision())
			{
				iA++;

				continue;
			}

			if(cellA.getCellAttributes().hasInsertRevision())
			{
				iA++;
				iB++;

				continue;
			}

			RevisionMerger.mergeCells(cellA, cellB, context);

			TextEscaper.enter();

			NodeTextDiffer.compareNodes(cellA, cellB, context);

			TextEscaper.exit();

			iA++;
			iB++;
		}
	}

	@Override
	protected final int measureSpan(int spanEnd)
	{
		this.setPosB(this.getPosB() + spanEnd);

		return 0;
	}

	@Override
	protected final void deleteRun(int spanEnd)
	{
		this.setPosA(this.getPosA() + spanEnd);
	}

	@Override
	protected final void insertRun(int spanEnd)
	{
		this.setPosA(this.getPosA() + spanEnd);

		this.setPosB(this.getPosB() + spanEnd);
	}

	@Override
	protected final int insertSpecialChar(char ch)
	{
		// end-of-cell mark
		if(ch == '\ue004')
			NodeUtils.addItem(this.insertedCells, ((Paragraph)this.currentNodeB()).getParentCell());

		this.setPosB(this.getPosB() + 1);

		return 0;
	}

	@Override
	protected final void deleteSpecialChar(char ch)
	{
		// end-of-cell mark
		if(ch == '\ue004')
			NodeUtils.addItem(this.deletedCells, ((Paragraph)this.currentNodeA()).getParentCell());

		this.setPosA(this.getPosA() + 1);
	}

	@Override
	protected final void insertSpecialMarker(char ch)
	{
		this.setPosA(this.getPosA() + 1);

		this.setPosB(this.getPosB() + 1);
	}
	
	private CompareContext context;

	/**
	 * These lists are filled by the special-char callbacks during generateDiff and then used by
	 * diffRows.
	 */
	private ArrayList<Cell> insertedCells = new ArrayList<Cell>();
	private ArrayList<Cell> deletedCells = new ArrayList<Cell>();
}
