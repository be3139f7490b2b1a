package com.drarorel.tika.asp.words;

/** 
 Represents a collection of text columns in a section.
*/
public class TextColumnCollection
{
	TextColumnCollection(PageSetup pageSetup)
	{
		this.pageSetup = pageSetup;
	}
	
	/** 
	 Gets the number of columns of text.
	*/
	public int getCount()
	{
		return getColumnsCount();
	}
	/**
	 Sets the number of columns of text.
	*/
	public void setCount(int newCount)
	{
		// Only 1 to 45 inclusive is accepted. Zero, negative counts and counts above 45 throw.
		if (newCount > 0 && newCount <= 45)
			setAttr(2350, newCount);
		else
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: newCount");
	}
	
	/** 
	 Gets or sets a value indicating whether columns have an equal width.
	*/
	public boolean getEvenlySpaced()
	{
		return (Boolean)fetchAttr(2360);
	}
	/**
	 Gets or sets a value indicating whether columns have an equal width.
	*/
	public void setEvenlySpaced(boolean value)
	{
		setAttr(2360, value);
	}
	
	/** 
	 Gets the spacing of columns in points.
	*/
	public double getSpacing()
	{
		// Spacing is stored in twips. For example, 720 twips reads back as 36.0 points.
		return (int)fetchAttr(2370) / 20.0;
	}
	/**
	 Sets the spacing of columns in points.
	*/
	public void setSpacing(double value)
	{
		setAttr(2370, com.drarorel.tika.asp.words.internal.NodeUtils.pointsToTwips(value));
	}
	
	/** 
	 Gets the width of columns in points if all columns in the text column collection have the same width.
	*/
	public double getWidth()
	{
		// The text area minus the gaps is split equally among the columns. For a 468 pt area, 2
		// columns and 36 pt spacing: (468 - 36) / 2 = 216 pt.
		return (pageSetup.getTextWidth() - getSpacing() * (getCount() - 1)) / getCount();
	}
	
	/** 
	 Gets or sets a value indicating whether a line should be drawn between columns.
	*/
	public boolean getLineBetween()
	{
		return (Boolean)fetchAttr(2060);
	}
	/**
	 Gets or sets a value indicating whether a line should be drawn between columns.
	*/
	public void setLineBetween(boolean value)
	{
		// This writes to the section directly rather than through setAttr. The result is the same
		// because only the count key is special-cased.
		pageSetup.getSectionAttrs().setSectionAttr(2060, value);
	}
	
	/** 
	 Gets the text column with the specified index.
	*/
	public TextColumn get(int index)
	{
		return getColumns().get(index);
	}
	
	/** 
	 Fetches a section attribute from the parent page setup.
	*/
	private Object fetchAttr(int key)
	{
		return pageSetup.getSectionAttrs().fetchSectionAttr(key);
	}
	
	/** 
	 Gets the number of columns of text.
	*/
	private int getColumnsCount()
	{
		return (Integer)fetchAttr(2350);
	}
	/**
	 Sets the number of columns of text.
	*/
	private void setColumnsCount(int value)
	{
		pageSetup.getSectionAttrs().setSectionAttr(2350, value);
	}
	
	/**
	 * The column list is created on first use, sized from the stored count. It is then saved on
	 * the section so later calls reuse it.
	 */
	private ColumnCollection getColumns()
	{
		ColumnCollection columns = (ColumnCollection)pageSetup.getSectionAttrs().getDirectSectionAttr(2380);
		if (columns == null)
		{
			columns = new ColumnCollection();
			columns.setCount(getColumnsCount());
			pageSetup.getSectionAttrs().setSectionAttr(2380, columns);
		}
		return columns;
	}
	
	private void setAttr(int key, Object value)
	{
		// The count is written first. If getColumns must create the list, it then picks up the new
		// count. The setCount call resizes a list that already existed.
		if (key == 2350)
		{
			// Changing the column count also resizes the list of text columns.
			int count = (Integer)value;
			setColumnsCount(count);
			getColumns().setCount(count);
		}
		else
			pageSetup.getSectionAttrs().setSectionAttr(key, value);
	}
	
	private PageSetup pageSetup;
}
