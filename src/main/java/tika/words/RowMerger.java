package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

import java.util.ArrayList;

/// A comparer which detects changes to the cells of a table row
final class RowMerger extends TextDiffer
{
	/// Merges the cells of two matching table rows
	static void mergeRows(Row rowA, Row rowB, DocumentPairContext wc) throws Exception
	{
		// Rows with the same number of cells are merged cell by cell
		if (rowA.getCells().getCount() == rowB.getCells().getCount())
		{
			for (int i = 0; i < rowA.getCells().getCount(); ++i)
			{
				Cell cellA = rowA.getCells().get(i);
				Cell cellB = rowB.getCells().get(i);

				StyleMerger3.mergeCells(cellA, cellB, wc);

				// incrementDepth and decrementDepth surround only the content merge and must stay
				// paired.
				TextEscaper.incrementDepth();

				DocumentMerger.mergeNodes(cellA, cellB, wc);

				TextEscaper.decrementDepth();
			}
			return;
		}

		// Otherwise diff the row text to find inserted and deleted cells
		RowMerger merger = new RowMerger(rowA, rowB, wc);
		merger.mergeRowCells(rowA, rowB, wc);
	}

	private RowMerger(Row rowA, Row rowB, DocumentPairContext wc) throws Exception
	{
		// Both rows are turned into text by NodeTextVisitor so the base differ can compare them.
		super(new NodeTextVisitor(rowA, wc), new NodeTextVisitor(rowB, wc), wc);

		context = wc;
	}


	private void mergeRowCells(Row rowA, Row rowB, DocumentPairContext wc) throws Exception
	{
		TextEscaper.validate(MessageFormatter.format("\n{{Row}} '{0}' -> '{1}'",
			getTextA(), getTextB()));

		// Granularity is forced to 0 for the row diff and restored after it.
		int granularity = wc.options.getGranularity();
		wc.options.setGranularity(0);
		diff();
		wc.options.setGranularity(granularity);

		// Add inserted Cells
		for (Cell cell : insertedCells)
		{
			// Each inserted cell comes from row B and is imported through the comparison context
			// before it is placed in row A.
			Cell clone = (Cell)NodeUtils.importNode(cell, context, true);

			// Find the ancestor that is a direct child of this row (node type 6)
			Cell ancestor = rowA.getCells().get(cell.getColumnIndex());
			// The B cell's column index picks the A cell to insert at; when that cell is missing,
			// or its parent has node type 6, a plain indexed insert is used.
			if (ancestor == null || ancestor.getParentNode().getNodeType() == 6)
			{
				rowA.getCells().insert(cell.getColumnIndex(), clone);
			}
			else
			{
				// Otherwise, climb from that cell to the ancestor whose parent has node type 6 and
				// insert the clone before it.
				Node relative = ancestor;
				while (relative.getParentNode().getNodeType() != 6)
					relative = relative.getParentNode();

				rowA.insertBefore(clone, relative);
			}
		}
		// Delete removed cells
		for (Cell deletedCell : deletedCells)
		{
			NodeUtils.removeNode(deletedCell, context);
		}
		// deletedIndex walks row A and originalIndex walks row B. Cells flagged deleted in A
		// advance only the A index, cells flagged inserted advance both without merging, and all
		// other cells are merged in pairs; e.g. A [x, deleted d, y] against B [x', y'] merges x
		// with x' and y with y'.
		int deletedIndex = 0;
		int originalIndex = 0;
		while (deletedIndex < rowA.getCells().getCount() ||
			originalIndex < rowB.getCells().getCount())
		{
			Cell cellA = rowA.getCells().get(deletedIndex);
			Cell cellB = rowB.getCells().get(originalIndex);
			if (cellA.getCellAttrs().isDeleted())
			{
				deletedIndex++;
				continue;
			}
			if (cellA.getCellAttrs().isInserted())
			{
				deletedIndex++;
				originalIndex++;
				continue;
			}

			StyleMerger3.mergeCells(cellA, cellB, wc);

			TextEscaper.incrementDepth();

			DocumentMerger.mergeNodes(cellA, cellB, wc);

			TextEscaper.decrementDepth();

			deletedIndex++;
			originalIndex++;
		}
	}

	@Override
	protected final int measureRun(int length)
	{
		// Measure callbacks advance only the B position and report a cost of 0.
		setPosB(getPosB() + length);
		return 0;
	}

	@Override
	protected final void emitDeletedRun(int length)
	{
		setPosA(getPosA() + length);
	}

	@Override
	protected final void emitInsertedRun(int length)
	{
		setPosA(getPosA() + length);
		setPosB(getPosB() + length);
	}

	@Override
	protected final int measureDelimiter(char ch)
	{
		if (ch == '\ue004')
		{
			CollectionUtil.add(insertedCells, ((Paragraph)currentNodeB()).getParentCell());
		}

		setPosB(getPosB() + 1);
		return 0;
	}


	@Override
	protected final void emitDeletedDelimiter(char ch)
	{
		if (ch == '\ue004')
		{
			CollectionUtil.add(deletedCells, ((Paragraph)currentNodeA()).getParentCell());
		}

		setPosA(getPosA() + 1);
	}

	@Override
	protected final void emitInsertedDelimiter(char ch)
	{
		setPosA(getPosA() + 1);
		setPosB(getPosB() + 1);
	}

	/// Collect references to detected Structural changes
	private ArrayList<Cell> insertedCells = new ArrayList<Cell>();
	/**
	 * Filled during diff(); these cells are removed from row A after the inserted cells have been
	 * added.
	 */
	private ArrayList<Cell> deletedCells = new ArrayList<Cell>();
	/// Reference to comparison context
	private DocumentPairContext context;
}
