package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

/// Table separator row made of pipe-delimited cells
final class TableSeparatorRow extends ElementContainer
{
	TableSeparatorRow()
	{
	}
	TableSeparatorRow(String contents)
	{
		ArrayList<TableCell2> cells = parseCells(contents);
		for (TableCell2 cell : cells)
		{
			addChild(cell);
		}
	}

	@Override
	final boolean matchesAt(String text, int position)
	{
		// The body must be empty, so the whole line was consumed as indent characters.
		if (parseParts(text, position) == false)
			return false;

		// The whole line must consist of separator characters
		if (getBody().length() > 0)
			return false;

		// Cells come from the indent text, because a separator line holds nothing else.
		ArrayList<TableCell2> cells = parseCells(getIndent());
		if (allCellsValid(cells) == false)
			return false;

		isEmpty();
		for (TableCell2 cell : cells)
		{
			addChild(cell);
		}
		return true;
	}

	/// Extracts pipe-delimited table cells from a line
	static ArrayList<TableCell2> parseCells(String text)
	{
		ArrayList<TableCell2> cells = new ArrayList<TableCell2>();

		TableCell2 cell = new TableCell2();
		int index = 0;
		while (cell.matchesAt(text, index))
		{
			CollectionUtil.add(cells, cell);
			// Stepping back one character makes the next cell start on this cell's last character,
			// so neighbours share a pipe.
			index += (cell.getLength() - 1);

			cell = new TableCell2();
		}
		return cells;
	}

	/// Table separators contain more than just the pipe character
	@Override
	protected final boolean isIndentChar(char ch)
	{
		// Pipes, dashes, colons and spaces are the only characters a separator line may hold.
		if (ch != '|' && ch != '-' && ch != ':' && ch != ' ')
			return false;

		return true;
	}

	/// A table separator row must consist only of valid cells
	private static boolean allCellsValid(ArrayList<TableCell2> cells)
	{
		for (TableCell2 cell : cells)
		{
			if (!cell.isSeparatorRow())
				return false;
		}

		// A line with no cells is not a separator row.
		if (cells.size() == 0)
			return false;

		return true;
	}

	@Override
	final String getText()
	{
		StringBuilder builder = new StringBuilder();
		// Two cells "--" and ":-" give "|--|:-|"; with no cells the text is empty.
		if (getCount() > 0)
			builder.append('|');

		Iterator iterator = iterator();
		while (iterator.hasNext())
		{
			TableCell2 cell = (TableCell2)iterator.next();
			CollectionUtil.append(builder, cell.getText());
			builder.append('|');
		}
		return builder.toString();
	}

	@Override
	final int getWidth()
	{
		return 3;
	}

	@Override
	final byte getType()
	{
		return 18;
	}
}
