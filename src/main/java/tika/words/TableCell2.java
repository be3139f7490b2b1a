package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class TableCell2 extends FieldTextBuilder
{
	@Override final void accept(MarkdownWordRenderer writer) throws Exception
	{
		// Cells whose index is past the column count of the enclosing column set (ancestor type
		// 19) are not rendered.
		TableColumnSet columns = (TableColumnSet) this.getAncestorOfType((byte) 19);
		if (this.getIndex() >= columns.getColumnsCount())
		{
			return;
		}
		
		super.accept(writer);
	}
	
	@Override final boolean parseRow(String replacement, int start)
	{
		if (!this.parseParts(replacement, start))
		{
			return false;
		}
		
		// A row needs a leading pipe or a tail. A lone pipe with an empty body and no tail is also
		// rejected.
		if (this.getIndent().length() == 0 && this.getTail().length() == 0)
		{
			return false;
		}
		
		if (this.getIndent().length() != 0 && this.getBody().length() == 0 && this.getTail().length() == 0)
		{
			return false;
		}
		
		// The body is recorded only when the row is accepted.
		CollectionUtil.add(this.getTextList(), this.getBody());
		return true;
	}
	
	@Override final boolean dispatch(Element3 element)
	{
		switch (element.getType())
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return super.dispatch(element);
			
		default:
			break;
		}
		
		return false;
	}
	
	final boolean isSeparatorRow()
	{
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
	
	@Override protected final boolean isIndentChar(char c)
	{
		// 124 is the pipe character.
		if (c == 124)
		{
			return true;
		}
		return false;
	}
	
	@Override protected final String readSuffix(String replacement, int start)
	{
		return "";
	}
	
	@Override protected final int getMaxIndentWidth()
	{
		return 1;
	}
	
	@Override protected final boolean allowsTail()
	{
		return true;
	}
	
	@Override protected final String readTail(String replacement, int start, int end)
	{
		int cur = start;
		// end is inclusive. The tail runs from the first pipe in [start, end] through end, or is
		// empty when there is no pipe.
		while (cur <= end && !this.isIndentChar(replacement.charAt(cur)))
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
	
	@Override final int getLength()
	{
		// A tail adds at most one char to the length.
		return this.getPrefix().length() + this.getIndent().length() + this.getBody().length() + Math.min(this.getTail().length(), 1);
	}
	
	@Override final byte getType()
	{
		return 17;
	}
	
	@Override final int getWidth()
	{
		return 2;
	}
	
	final int getAlignment()
	{
		TableCell2 cell = this;
		while (true)
		{
			TableColumnSet columns;
			if ((columns = (TableColumnSet) cell.getAncestorOfType((byte) 19)) != null)
			{
				int column;
				if ((column = cell.getIndex()) < columns.getColumnsCount())
				{
					cell = (TableCell2) columns.getHeaderRow().getChild(column);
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
