package com.drarorel.tika.asp.words;

/** 
 Represents a text column. Also specifies the amount of space after a column.
*/
public class TextColumn implements Cloneable
{
	TextColumn() {}
	
	/** 
	 Gets the width of this text column in points.
	*/
	public double getWidth()
	{
		// The width is stored in twips, 20 per point. For example, 1440 twips reads back as 72.0.
		return widthTwips / 20.0;
	}
	/**
	 Sets the width of this text column in points.
	 
	 You cannot pass value less than 0 while setting this property.
	*/
	public void setWidth(double value)
	{
		// Negative widths are rejected, but zero is accepted.
		if (0.0 > value)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		widthTwips = com.drarorel.tika.asp.words.internal.NodeUtils.pointsToTwips(value);
	}
	
	/** 
	 Gets the amount of spacing after the text column in points.
	*/
	public double getSpaceAfter()
	{
		return spaceAfterTwips / 20.0;
	}
	/**
	 Sets the amount of spacing after the text column in points.
	 
	 You cannot pass value less than 0 while setting this property.
	*/
	public void setSpaceAfter(double value)
	{
		if (0.0 > value)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		spaceAfterTwips = com.drarorel.tika.asp.words.internal.NodeUtils.pointsToTwips(value);
	}
	
	/** 
	 Gets the width of this text column in twips.
	*/
	final int getWidthTwips()
	{
		return widthTwips;
	}
	/**
	 Sets the width of this text column in twips.
	*/
	final void setWidthTwips(int widthTwips)
	{
		this.widthTwips = widthTwips;
	}
	
	/** 
	 Gets the amount of spacing in twips after the text column.
	*/
	final int getSpaceAfterTwips()
	{
		return spaceAfterTwips;
	}
	/**
	 Sets the amount of spacing in twips after the text column.
	*/
	final void setSpaceAfterTwips(int spaceAfterTwips)
	{
		this.spaceAfterTwips = spaceAfterTwips;
	}
	
	/**
	 * The object holds only two int fields, so the shallow clone is a complete, independent copy.
	 */
	final TextColumn copy()
	{
		return (TextColumn)memberwiseClone();
	}
	
	protected Object memberwiseClone()
	{
		try
		{
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	private int widthTwips;
	private int spaceAfterTwips;
}
