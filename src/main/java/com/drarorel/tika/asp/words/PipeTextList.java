/*
 * Recognizes a table delimiter row built from pipes, dashes, colons and spaces, splits it into
 * TocEntryField cells and keeps them as children. getText rebuilds the row with a pipe around each
 * cell.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;


final class PipeTextList extends MarkdownContainerNode
{
	PipeTextList()
	{
	}

	PipeTextList(String marker)
	{
		for(TocEntryField entry : parseCells(marker))
			this.appendChild(entry);
	}

	@Override
	final boolean matches(String text, int startIndex)
	{
		// The match is accepted only when there is no body, the marker yields at least one cell,
		// and every cell passes isTableAlignment.
		if(!parse(text, startIndex))
			return false;
		
		if(this.getBody().length() > 0)
			return false;
		
		ArrayList<TocEntryField> cells = parseCells(this.getMarker());
		
		if (!allCellsValid(cells))
			return false;

		this.isEmpty();

		for (TocEntryField cell : cells)
			this.appendChild(cell);

		return true;
	}

	static ArrayList<TocEntryField> parseCells(String cell)
	{
		ArrayList<TocEntryField> cells = new ArrayList<TocEntryField>();

		int index = 0;
		TocEntryField toc = new TocEntryField();

		while (toc.matches(cell, index))
		{
			NodeUtils.addItem(cells, toc);

			// Advances by one less than the matched length, so the next cell starts on the last
			// character of this one and neighbouring cells share their separating pipe.
			index += toc.getLength() - 1;
			toc = new TocEntryField();
		}

		return cells;
	}

	@Override
	protected final boolean isMarkerChar(char ch)
	{
		if (ch == '|' || ch == '-' || ch == ':' || ch == ' ')
			return true;
		else
			return false;
	}

	private static boolean allCellsValid(ArrayList<TocEntryField> cells)
	{
		for(TocEntryField toc : cells)
		{
			if(!toc.isTableAlignment())
				return false;
		}

		if (cells.size() > 0)
			return true;
		else
			return false;
	}

	@Override
	final String getText()
	{
		StringBuilder content = new StringBuilder();

		// An empty list yields an empty string rather than a lone pipe.
		if(this.getCount() > 0)
			content.append('|');

		for(Object node : this)
		{
			TocEntryField cell = (TocEntryField)node;

			NodeUtils.append(content, cell.getText());
			content.append('|');
		}

		return content.toString();
	}

	@Override
	final byte getType()
	{
		return 18;
	}

	@Override
	final int getKind()
	{
		return 3;
	}
}
