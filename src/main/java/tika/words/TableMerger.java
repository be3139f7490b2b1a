/*
 * Merges table B into table A row by row. A character diff of the two tables' text, run at
 * granularity 0, calls the delimiter callbacks, and these collect which rows were inserted into B
 * or deleted from A. mergeRows then walks both row lists together. Deleted rows are marked,
 * inserted rows are cloned into A, and matched pairs get their formatting and then their contents
 * merged.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

import java.util.ArrayList;

/**
 Performs table merge.
*/
final class TableMerger extends TextDiffer
{
	static void merge(Table tableA, Table tableB, DocumentPairContext wc) throws Exception
        {
		// The constructor gives TextDiffer one text visitor per table, so diff() compares their
		// text.
		TableMerger tm = new TableMerger(tableA, tableB, wc);
		tm.mergeRows(tableA, tableB, wc);
        }

	private TableMerger(Table tableA, Table tableB, DocumentPairContext wc) throws Exception
        {
                    super(new NodeTextVisitor(tableA, wc), new NodeTextVisitor(tableB, wc), wc);
                    validator = wc;
        }

	private void mergeRows(Table tableA, Table tableB, DocumentPairContext wc) throws Exception
        {

			TextEscaper.writeLine(MessageFormatter.format("\n{{Table}} '{0}' -> '{1}'", getTextA(), getTextB()));
		// The check runs in both directions because each pass only looks at merged cells of its
		// first table. A mismatch is only logged, and the merge still goes ahead.
		if (!isVerticalMergeCompatible(tableA, tableB) || !isVerticalMergeCompatible(tableB, tableA))

			TextEscaper.writeLine("Merged vertically in different way.");

		// Obtain list of row indices that were inserted or deleted.
		int savedGranularity = wc.options.getGranularity();
		// The caller's granularity is put back right after diff().
		wc.options.setGranularity(0);
		diff();
		wc.options.setGranularity(savedGranularity);

		int indexA = 0;
		int indexB = 0;

		while (indexA < tableA.getRows().getCount() || indexB < tableB.getRows().getCount())
		{
			Row rowA = null
;

			// Check for deleted rows.
			if (indexA < tableA.getRows().getCount())
			{
				rowA = tableA.getRows().get(indexA);

				// A deleted row advances only indexA, so the same B row is compared against the
				// next A row.
				if (deletedRows.contains(rowA))
				{

					NodeUtils.markAsDeleted(rowA, wc);
					indexA++;
					continue;
				}

				// Once B has no rows left, every remaining A row is marked deleted.
				if (indexB >= tableB.getRows().getCount())
				{

						NodeUtils.markAsDeleted(rowA, wc);
					indexA++;
					continue;
				}
			}

			// indexB is in range here, because an exhausted B was handled above.
			Row rowB = tableB.getRows().get(indexB);

			// Check for inserted row.
			if (insertedRows.contains(rowB))
			{
				{

						// With rowA null (A exhausted), the clone is appended to the end of table
						// A.
						Row clone = (Row)NodeUtils.cloneAsInserted(rowB, wc, true);
					if (rowA != null)
						rowA.getParentNode().insertBefore(clone, rowA);

					else
						tableA.appendChild(clone);
                    }

				// Inserting before rowA moves it from indexA to indexA + 1, so incrementing indexA
				// points at rowA again.
				indexA++;
				indexB++;
				continue;
			}

			// Insert formatting into rows.
			StyleMerger3.mergeFormatting(rowA, rowB, wc);

			// The depth change brackets only the row content merge.
			TextEscaper.incrementDepth();

			// Merge rows contents.
			RowMerger.mergeRows(rowA, rowB, wc);

			TextEscaper.decrementDepth();

			indexA++;
			indexB++;
		}
        }

	/**
	 * Returns false if the other table has no row or cell at a merged cell's position, or if that
	 * cell's vertical merge value differs. For example, a merged cell at row 2, column 3 fails
	 * against a table with two rows.
	 */
	private static boolean isVerticalMergeCompatible(Table tableFirst, Table tableSecond)
        {
		// Every vertically merged cell must have a cell with the same vertical merge
		// at the same position in the other table.
		for (Row row : tableFirst.getRows())
		{
			for (Cell cell : row.getCells())
			{
				if (cell.getCellAttrs().getVerticalMerge() != 0)
				{
					if (tableSecond.getRows().getCount() <= row.getIndexInTable())
						return false;

					if (tableSecond.getRows().get(row.getIndexInTable()).getCells().getCount() <= cell.getColumnIndex())
						return false;

					Cell cellB = tableSecond.getRows().get(row.getIndexInTable()).getCells().get(cell.getColumnIndex());

					if (cellB.getCellAttrs().getVerticalMerge() != cell.getCellAttrs().getVerticalMerge())
						return false;
				}
			}
		}

		return true;
        }

	@Override
	protected final int measureRun(int length)
        {
		// Advances only the B position. emitDeletedRun advances only A, and emitInsertedRun
		// advances both.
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
	protected final int measureDelimiter(char predIgnored)
        {
		// Remember about inserted row.
		if (predIgnored == 57347)
		{
			// Only the delimiter 57347 records the current B node as inserted. Every delimiter
			// still moves B forward by one.
			tika.words.internal.CollectionUtil.addItem(insertedRows, currentNodeB());
        }
		setPosB(getPosB() + 1);
		return 0;
        }

	@Override
	protected final void emitDeletedDelimiter(char predIgnored)
        {
		// Remember about deleted row.
		if (predIgnored == 57347)
		{
			// Here the delimiter 57347 records the current A node as deleted.
			tika.words.internal.CollectionUtil.addItem(deletedRows, currentNodeA());
        }
		setPosA(getPosA() + 1);
        }

	@Override
	protected final void emitInsertedDelimiter(char predIgnored)
        {
		setPosA(getPosA() + 1);
		setPosB(getPosB() + 1);
        }

	/**
	 * Filled by diff() through the delimiter callbacks. mergeRows then checks rows against them
	 * with contains.
	 */
	private ArrayList<Node> insertedRows = new ArrayList<Node>();
	private ArrayList<Node> deletedRows = new ArrayList<Node>();
	private DocumentPairContext validator;
}
