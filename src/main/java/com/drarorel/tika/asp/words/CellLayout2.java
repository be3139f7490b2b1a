package com.drarorel.tika.asp.words;

/**
 * Layout record for one table cell. Spans start at 1 and merge values start at 0. previous and
 * next link neighbouring layouts.
 */
final class CellLayout2
{
	/**
	 *	Initialises an instance of {@link CellLayout2}
	 */
	CellLayout2(ElementNode2 style, BorderGroup format)
	{
		// Delegates first so the spans are initialised before style is set. When built without an
		// element, getRowStyle returns null.
		this(format);
		this.style = style;
	}
	CellLayout2(BorderGroup format)
	{
		this.format = format;
		mergeSpan = 1;
		rowSpan = 1;
	}

	final ElementNode2 getRowStyle()
	{
		return style;
	}
	final BorderGroup getStyles()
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
	final CellLayout2 getPreviousCell()
	{
		return previous;
	}
	final void setPreviousCell(CellLayout2 value)
	{
		previous = value;
	}
	final CellLayout2 getNextCell()
	{
		return next;
	}
	final void setNextCell(CellLayout2 value)
	{
		next = value;
	}
	final int getColSpan()
	{
		return mergeSpan;
	}
	final void setColSpan(int value)
	{
		mergeSpan = value;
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
	private ElementNode2 style;
	private BorderGroup format;
	private int horizontalMerge;
	private int verticalMerge;
	private CellLayout2 previous;
	private CellLayout2 next;
	private int mergeSpan;
	private int rowSpan;
}
