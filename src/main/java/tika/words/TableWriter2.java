/*
 * Writes a table into the visitor's output as pipe-delimited Markdown rows. startCell and startRow
 * emit pipes and line breaks, while paragraphs added for a cell are held in a list and only
 * written on flushPending, endRowCells or nextTable. A separator row of dashes and colons follows
 * the first row. nextTable records the current cell as lastCell, and from then on getFirstRow
 * answers with that cell's row instead of the table's first row.
 */
package tika.words;

import java.util.ArrayList;

/**
 * Contains logic for writing tables.
 */
final class TableWriter2
{
	TableWriter2(Table table, MarkdownVisitor writer)
	{
		this.writer = writer;
		this.table = table;
	}

	final void endTable()
	{
		if (!table.isFirstChild())
			tika.words.internal.CollectionUtil.append(writer.getOutput(), getParagraphBreak());
	}

	final TableWriter2 nextTable(Table table) throws Exception
	{
		writeParagraphs();

		// Pads the row with one pipe per remaining column: with a 3-cell first row and the current
		// cell at column index 1, two pipes are appended.
		tika.words.internal.CollectionUtil.appendRepeated(writer.getOutput(), '|', getFirstRow().getCells().getCount() - getCurrentCell().getColumnIndex());

		tika.words.internal.CollectionUtil.append(writer.getOutput(), getParagraphBreak());

		if (getCurrentCell().getParentRow() == getFirstRow())
		{
			writeSeparatorRow(getFirstRow());
			tika.words.internal.CollectionUtil.append(writer.getOutput(), getParagraphBreak());
		}

		tika.words.internal.CollectionUtil.append(writer.getOutput(), getParagraphBreak());

		lastCell = getCurrentCell();

		return new TableWriter2(table, writer);
	}

	final void endRowCells() throws Exception
	{
		tika.words.internal.CollectionUtil.append(writer.getOutput(), getParagraphBreak());

		// One pipe per column up to and including lastCell's column, so column index 2 gives three
		// pipes.
		tika.words.internal.CollectionUtil.appendRepeated(writer.getOutput(), '|', lastCell.getColumnIndex() + 1);

		writeParagraphs();
	}

	final void startRow(Row row)
	{
		writer.getOutput().append('|');
		tika.words.internal.CollectionUtil.append(writer.getOutput(), getParagraphBreak());

		if (row == getFirstRow())
		{
			writeSeparatorRow(row);
			tika.words.internal.CollectionUtil.append(writer.getOutput(), getParagraphBreak());
		}
	}

	final void startCell(Cell cell)
	{
		currentCell = cell;

		writer.getOutput().append('|');
	}

	final void flushPending() throws Exception
	{
		writeParagraphs();
	}

	final void addParagraph(ParagraphTextWriter paragraph)
	{
		tika.words.internal.CollectionUtil.add(pendingParagraphs, paragraph);
	}

	private void writeParagraphs() throws Exception
	{
		for (ParagraphTextWriter value : pendingParagraphs)
		{
			// Tags wrap each paragraph only when more than one is pending; a single paragraph is
			// written bare.
			final boolean writeParagraphTag = pendingParagraphs.size() > 1;

			if (writeParagraphTag)
			{
				tika.words.internal.CollectionUtil.append(writer.getOutput(), "<p>");
			}

			value.write();

			if (writeParagraphTag)
			{
				tika.words.internal.CollectionUtil.append(writer.getOutput(), "</p>");
			}
		}

		// Clearing keeps a later flush from writing the same paragraphs again.
		pendingParagraphs.clear();
	}

	private void writeSeparatorRow(Row row)
	{
		writer.getOutput().append('|');

		for (int i = 0; i < row.getCells().getCount(); i++)
		{
			writer.getOutput().append(' ');

			// 0 = left, 1 = center, 2 = right
			final int align = cellAlignment(row.getCells().get(i).getFirstParagraph());

			// Alignment 0 gives ":-", 1 gives ":-:", 2 gives "-:" and any other value a bare "-",
			// so a left cell then a right cell produce "| :- | -: |".
			if (align == 0 || align == 1)
				writer.getOutput().append(':');

			writer.getOutput().append('-');

			if (align == 2 || align == 1)
				writer.getOutput().append(':');

			writer.getOutput().append(' ');
			writer.getOutput().append('|');
		}
	}

	private int cellAlignment(Paragraph paragraph)
	{
		// Option values 1, 2 and 3 force left, center and right for every column; any other value
		// uses the alignment of the cell's first paragraph.
		switch (writer.getMarkdownOptions().getTableContentAlignment())
		{
			case 1:
				return 0;

			case 2:
				return 1;

			case 3:
				return 2;

			default:
				return paragraph.getFormatting().getAlignment();
		}
	}

	private Row getFirstRow()
	{
		if (lastCell == null)
			return table.getFirstRow();

		return lastCell.getParentRow();
	}

	private Cell getCurrentCell()
	{
		if (currentCell == null)
			return getFirstRow().getFirstCell();

		return currentCell;
	}

	private String getParagraphBreak()
	{
		return writer.getMarkdownOptions().getParagraphBreak();
	}

	private MarkdownVisitor writer;

	private ArrayList<ParagraphTextWriter> pendingParagraphs = new ArrayList<>();

	private Cell currentCell;

	private Cell lastCell;

	private Table table;
}
