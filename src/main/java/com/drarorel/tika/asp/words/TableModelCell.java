/*
 * Holds the mutable layout state of one table cell while a table model is built. The source
 * element and border group are fixed at construction, while the spans, merge values and the cell
 * are set later. The previous and next fields link records into a chain in both directions. The
 * setters store values as given with no checks, so the caller must keep previous and next
 * consistent with each other.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout record for one table cell. Spans start at 1 and merge values start at 0. previous and
 * next link neighbouring layouts.
 */
final class TableModelCell
{
	/**
	 *	Initialises an instance of {@link TableModelCell}
	 */
	TableModelCell(HtmlDomElement style, BorderGroup format)
	{
		// Delegates first so the spans are initialised before style is set. When built without an
		// element, getRowStyle returns null.
		this(format);
		this.style = style;
	}
	TableModelCell(BorderGroup format)
	{
		this.format = format;
		mergeSpan = 1;
		rowSpan = 1;
	}

	final HtmlDomElement getRowStyle()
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
	final TableModelCell getPreviousCell()
	{
		return previous;
	}
	final void setPreviousCell(TableModelCell value)
	{
		previous = value;
	}
	final TableModelCell getNextCell()
	{
		return next;
	}
	final void setNextCell(TableModelCell value)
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


	/**
	 * Null until setCell is called, because neither constructor sets it.
	 */
	private Cell cell;
	private HtmlDomElement style;
	private BorderGroup format;
	private int horizontalMerge;
	private int verticalMerge;
	private TableModelCell previous;
	private TableModelCell next;
	/**
	 * Read and written through getColSpan and setColSpan. Both constructors start it at 1, the
	 * two-argument one through the one-argument constructor.
	 */
	private int mergeSpan;
	private int rowSpan;
}
