/*
 * matches recognizes a delimiter row and stores it as the column set. accepts then takes line-end
 * nodes and splits each text-line node into one PipeTextList row per text part. getColumnsCount is
 * 0 until matches succeeds, so isDelimiterRow gives false for any header with cells before that.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * A Markdown pipe table (block type 19). It opens on its delimiter row ("| --- | :---: |"), which
 * sets the columns and their alignments; the header line before it and the text lines after it
 * become its rows (type 18). The delimiter row is kept apart from the rows, so its cells are not
 * inside the table and give their own alignment.
 */
final class TableColumnSet extends MarkdownContainerNode
{
	/**
	 * Matches a delimiter row: pipes, dashes, colons and spaces only, every cell a run of dashes
	 * with an optional colon at either end.
	 */
	@Override
	final boolean matches(String line, int offset)
	{
		// Only a line that parse accepts, and that leaves getBody empty, is tried as a delimiter
		// row.
		if (!parse(line, offset) || getBody().length() > 0)
			return false;

		PipeTextList delimiter = new PipeTextList();
		if (!delimiter.matches(line, offset))
			return false;

		// columns is set only on success, so a failed match leaves the earlier column set in
		// place.
		this.columns = delimiter;
		return true;
	}

	/**
	 * Takes a text line as a row of the table and the line ends within it; any other block ends
	 * the table.
	 */
	@Override
	final boolean accepts(MarkdownNode node)
	{
		switch (node.getType())
		{
			case 11:
				// A type-11 node is accepted but adds no row.
				return true;

			case 12:
			{
				ArrayList parts = ((TokenStackHandler) node).getTextParts();
				// Each text part becomes its own row, so a node holding three lines adds three
				// rows.
				for (Object part : parts)
					appendChild(new PipeTextList((String) part));
				return true;
			}

			default:
				return false;
		}
	}

	/**
	 * True when the last text line of the paragraph before the delimiter row is its header row:
	 * a line with as many cells as the delimiter row has columns.
	 */
	final boolean isDelimiterRow(TokenStackHandler paragraph)
	{
		ArrayList parts = paragraph.getTextParts();
		if (parts.size() == 0)
			return false;

		String header = (String) parts.get(parts.size() - 1);
		// The header must match the column count exactly. For a delimiter row of 3 columns, a last
		// line with 2 cells is not taken.
		return PipeTextList.parseCells(header).size() == getColumnsCount();
	}

	/**
	 * The delimiter row: one cell per column, each with the column's alignment.
	 */
	final PipeTextList getColumns()
	{
		return this.columns;
	}

	final int getColumnsCount()
	{
		return this.columns == null ? 0 : this.columns.getCount();
	}

	@Override
	protected final boolean isMarkerChar(char ch)
	{
		return ch == '|' || ch == '-' || ch == ':' || ch == ' ';
	}

	@Override
	final byte getType()
	{
		return 19;
	}

	@Override
	final int getKind()
	{
		return 3;
	}

	private PipeTextList columns;
}
