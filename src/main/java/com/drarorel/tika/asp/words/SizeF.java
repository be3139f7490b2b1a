package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

/// <summary>
/// Stores a width and a height as doubles.
/// </summary>
final class SizeF
{
	SizeF(double width, double height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Width and height keep Java's default of 0.
	 */
	SizeF()
	{
	}

	/// <summary>
	/// Returns <b>true</b> if the width or the height of this size is greater
	/// than that of the given size.
	/// </summary>
	final boolean exceeds(SizeF size)
	{
		if (width > size.width || height > size.height)
		{
			return true;
		}

		return false;
	}

	/// <summary>
	/// <b>true</b> if the width and height of this SizeF
	/// are both zero; otherwise, <b>false</b>.
	/// </summary>
	final boolean isEmpty()
	{
		if (DoubleUtil.isZero(width) && DoubleUtil.isZero(height))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private double width;
	private double height;


	/// <summary>
	/// The horizontal component of this SizeF.
	/// </summary>
	final double getWidth()
	{
		return width;
	}
	final void setWidth(double value)
	{
		width = value;
	}
	/// <summary>
	/// The vertical component of this SizeF.
	/// </summary>
	final double getHeight()
	{
		return height;
	}
	final void setHeight(double value)
	{
		height = value;
	}
}
