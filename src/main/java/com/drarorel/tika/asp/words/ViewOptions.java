/*
 * Mutable view settings for a document, defaulting to the normal view, a zoom of 100 and all flags
 * off. Only the zoom percent is validated; the view and zoom types accept any int.
 */
package com.drarorel.tika.asp.words;

public class ViewOptions implements Cloneable
{
	ViewOptions()
	{
	}

	private int viewType = ViewType.NORMAL;
	public int getViewType()
	{
		return viewType;
	}
	public void setViewType(int value)
	{
		viewType = value;
	}

	private int zoomType = 0;
	public int getZoomType()
	{
		return zoomType;
	}
	public void setZoomType(int value)
	{
		zoomType = value;
	}

	private int zoomPercent = 100;
	public int getZoomPercent()
	{
		return zoomPercent;
	}
	/**
	 * Zero is read as 100 before the range check. Any other value must lie between 10 and 500
	 * inclusive, so 5 or 501 throws and leaves the stored value unchanged.
	 */
	public void setZoomPercent(int value)
	{
		if (value == 0)
			value = 100;

		if (!isValidZoomPercent(value))
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

		zoomPercent = value;
	}

	private boolean doNotDisplayPageBoundaries = false;
	public boolean getDoNotDisplayPageBoundaries()
	{
		return doNotDisplayPageBoundaries;
	}
	public void setDoNotDisplayPageBoundaries(boolean value)
	{
		doNotDisplayPageBoundaries = value;
	}

	private boolean displayBackgroundShape = false;
	public boolean getDisplayBackgroundShape()
	{
		return displayBackgroundShape;
	}
	public void setDisplayBackgroundShape(boolean value)
	{
		displayBackgroundShape = value;
	}

	private boolean formsDesign = false;
	public boolean getFormsDesign()
	{
		return formsDesign;
	}
	public void setFormsDesign(boolean value)
	{
		formsDesign = value;
	}

	/**
	 * Every field is a primitive, so the shallow clone is fully independent of the original.
	 */
	final ViewOptions copy()
	{
		return (ViewOptions)memberwiseClone();
	}

	/**
	 * Both ends are inclusive: 10 and 500 pass, 9 and 501 fail.
	 */
	static boolean isValidZoomPercent(int percent)
	{
		return (percent >= 10) && (percent <= 500);
	}

	protected Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
