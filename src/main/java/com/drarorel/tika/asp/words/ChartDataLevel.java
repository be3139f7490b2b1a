/*
 * Holds one chart number format as a mutable index, format code and name, and can copy itself
 * through Object.clone.
 */
package com.drarorel.tika.asp.words;

/**
 * Index, format code and name of a chart number format.
 */
final class ChartDataLevel implements Cloneable
{
	/**
	 * Shallow copy; the fields are an int and immutable strings.
	 */
	final ChartDataLevel copy()
	{
		return (ChartDataLevel)memberwiseClone();
	}

	final int getIndex()
	{
		return index;
	}

	final void setIndex(int value)
	{
		index = value;
	}

	final String getFormatCode()
	{
		return formatCode;
	}

	final void setFormatCode(String value)
	{
		formatCode = value;
	}

	final String getName()
	{
		return name;
	}

	final void setName(String value)
	{
		name = value;
	}

	/**
	 * The class implements Cloneable, so clone does not throw here; the catch only satisfies the
	 * checked exception.
	 */
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Starts at 0 until setIndex is called.
	 */
	private int index;
	private String formatCode;
	private String name;
}
