/*
 * Represents one cell of a Markdown pipe table row. matches accepts a line that parse splits into
 * leading space, a pipe marker, a body and a tail, and stores the body as text. writeTo renders
 * only cells that fit the enclosing column set, and getAlignment follows that set to the matching
 * column cell and returns the alignment that isTableAlignment stored there.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class TocEntryField extends TextHolder
{
	@Override final void writeTo(MarkdownWordWriter writer) throws Exception
	{
		// Cells whose index is past the column count of the enclosing column set (ancestor type
		// 19) are not rendered.
		TableColumnSet arr = (TableColumnSet) this.findFirstOfType((byte) 19);
		if (this.getIndex() >= arr.getColumnsCount())
		{
			return;
		}
		
		super.writeTo(writer);
	}
	
	@Override final boolean matches(String replacement, int start)
	{
		// The checks below read the marker, body and trailer left by parse; a failed parse rejects
		// the row.
		if (!this.parse(replacement, start))
		{
			return false;
		}
		
		// A row needs a leading pipe or a tail. A lone pipe with an empty body and no tail is also
		// rejected.
		if (this.getMarker().length() == 0 && this.getTrailer().length() == 0)
		{
			return false;
		}
		
		if (this.getMarker().length() != 0 && this.getBody().length() == 0 && this.getTrailer().length() == 0)
		{
			return false;
		}
		
		// The body is recorded only when the row is accepted.
		NodeUtils.add(this.getTextParts(), this.getBody());
		return true;
	}
	
	@Override final boolean accepts(MarkdownNode element)
	{
		// Only child types 1 to 5 are passed on to the base check; any other type is refused.
		switch (element.getType())
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return super.accepts(element);
			
		default:
			break;
		}
		
		return false;
	}
	
	final boolean isTableAlignment()
	{
		// Examples: "---" sets nothing and returns true; ":" returns false for lack of a dash;
		// "-:-" returns false because its colon is in the middle; an empty body returns false.
		boolean dashFound = false;
		
		// The trimmed body must be dashes, with a colon allowed only as first or last char.
		// Starting from 1, ":--" gives 0, "--:" gives 2 and ":--:" gives 1. Alignment may change
		// even when false is returned.
		String body = MessageFormatter.trim(this.getBody());
		
		for (int i = 0; i < body.length(); i++)
		{
			switch (body.charAt(i))
			{
			case ':':
				if (i == 0)
				{
					this.alignment = 0;
				}
				else if (i == body.length() - 1)
				{
					this.alignment = this.alignment == 0 ? 1 : 2;
				}
				else
				{
					return false;
				}
				break;
				
			case '-':
				dashFound = true;
				break;
				
			default:
				return false;
			}
		}
		
		// A body of colons alone is not a separator.
		return dashFound;
	}
	
	@Override protected final boolean isMarkerChar(char c)
	{
		// 124 is the pipe character.
		if (c == 124)
		{
			return true;
		}
		return false;
	}
	
	@Override protected final String parseTrailingSpace(String replacement, int start)
	{
		return "";
	}
	
	@Override protected final int getMaxMarkerWidth()
	{
		// The marker is at most a single pipe.
		return 1;
	}
	
	@Override protected final boolean allowsTrailer()
	{
		return true;
	}
	
	@Override protected final String parseTrailer(String replacement, int start, int end)
	{
		// Example: for replacement "a|b|" with start 0 and end 3, cur stops at 1, length is 3, and
		// the tail is "|b|".
		int cur = start;
		// end is inclusive. The tail runs from the first pipe in [start, end] through end, or is
		// empty when there is no pipe.
		while (cur <= end && !this.isMarkerChar(replacement.charAt(cur)))
		{
			cur++;
		}
		
		if (cur > end)
		{
			return "";
		}
		
		int length = end - cur + 1;
		return replacement.substring(cur, cur + length);
	}
	
	/**
	 * Example: leading "  ", marker "|", body "ab" and tail "|b|" give a length of 2 + 1 + 2 + 1 =
	 * 6.
	 */
	@Override final int getLength()
	{
		// A tail adds at most one char to the length.
		return this.getLeadingSpace().length() + this.getMarker().length() + this.getBody().length() + Math.min(this.getTrailer().length(), 1);
	}
	
	@Override final byte getType()
	{
		return 17;
	}
	
	@Override final int getKind()
	{
		return 2;
	}
	
	final int getAlignment()
	{
		// Each pass jumps to the child at this cell's index in the column set's columns. The walk
		// stops at a cell with no column-set ancestor, or whose index is past the column count,
		// and that cell's alignment is returned.
		TocEntryField cell = this;
		while (true)
		{
			TableColumnSet arr;
			if ((arr = (TableColumnSet) cell.findFirstOfType((byte) 19)) != null)
			{
				int column;
				if ((column = cell.getIndex()) < arr.getColumnsCount())
				{
					cell = (TocEntryField) arr.getColumns().getChild(column);
					continue;
				}
			}
			break;
		}
		return cell.alignment;
	}

	// private properties
		
	private int alignment = 1;
}
