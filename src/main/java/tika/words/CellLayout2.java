package tika.words;

/**
 * Layout record for one table cell. Spans start at 1 and merge values start at 0. previous and
 * next link neighbouring layouts.
 */
final class CellLayout2
{
	/**
	 *	Initialises an instance of {@link CellLayout2}
	 */
	CellLayout2(Element4 style, BorderSides format)
	{
		// Delegates first so the spans are initialised before style is set. When built without an
		// Element4, getStyle returns null.
		this(format);
		this.style = style;
	}
	CellLayout2(BorderSides format)
	{
		this.format = format;
		colSpan = 1;
		rowSpan = 1;
	}

	final Element4 getStyle()
	{
		return style;
	}
	final BorderSides getFormat()
	{
		return format;
	}
	final int getHorizontalMerge()
	{
		return horizontalMerge;
	}
	final void setHorizontalMerge(int value)
	{
		horizontalMerge = value;
	}
	final int getVerticalMerge()
	{
		return verticalMerge;
	}
	final void setVerticalMerge(int value)
	{
		verticalMerge = value;
	}
	final CellLayout2 getPrevious()
	{
		return previous;
	}
	final void setPrevious(CellLayout2 value)
	{
		previous = value;
	}
	final CellLayout2 getNext()
	{
		return next;
	}
	final void setNext(CellLayout2 value)
	{
		next = value;
	}
	final int getColSpan()
	{
		return colSpan;
	}
	final void setColSpan(int value)
	{
		colSpan = value;
	}
	final int getRowSpan()
	{
		return rowSpan;
	}
	final void setRowSpan(int value)
	{
		rowSpan = value;
	}
	final Cell getCell()
	{
		return cell;
	}
	final void setCell(Cell value)
	{
		cell = value;
	}


	private Cell cell;
	private Element4 style;
	private BorderSides format;
	private int horizontalMerge;
	private int verticalMerge;
	private CellLayout2 previous;
	private CellLayout2 next;
	private int colSpan;
	private int rowSpan;
}
