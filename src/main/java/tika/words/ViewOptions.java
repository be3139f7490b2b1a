package tika.words;

/**
 Encapsulates a set of options that control how a document is displayed.
 */
public class ViewOptions implements Cloneable
{
	ViewOptions()
	{
	}

	/**
	 Represents the current view type of the document.
	 */
	public int getViewType()
	{
		return viewType;
	}
	public void setViewType(int value)
	{
		this.viewType = value;
	}
	/**
	 * Defaults to NORMAL, which is 4.
	 */
	private int viewType = ViewType.NORMAL;

	/**
	 The zoom type.
	 */
	public int getZoomType()
	{
		return zoomType;
	}
	public void setZoomType(int value)
	{
		this.zoomType = value;
	}
	private int zoomType = 0;

	/**
	 The zoom percent value to use; 0 means 100, other values must lie between 10 and 500.
	 */
	public int getZoomPercent()
	{
		return zoomPercent;
	}
	public void setZoomPercent(int value)
	{
		// 0 means 100. Any other value must lie in 10..500 inclusive, so 9 and 501 throw while 10
		// and 500 are kept.
		if (value == 0)
		{
			value = 100;
		}

		if (!isValidZoomPercent(value))
		{
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}

		this.zoomPercent = value;
	}
	/**
	 * The setter's check keeps this within 10..500.
	 */
	private int zoomPercent = 100;

	/**
	 Determines whether page boundaries are hidden.
	 */
	public boolean getDoNotDisplayPageBoundaries()
	{
		return this.doNotDisplayPageBoundaries;
	}
	public void setDoNotDisplayPageBoundaries(boolean value)
	{
		this.doNotDisplayPageBoundaries = value;
	}
	private boolean doNotDisplayPageBoundaries = false;

	/**
	 Determines whether the document background shape is displayed.
	 */
	public boolean getDisplayBackgroundShape()
	{
		return this.displayBackgroundShape;
	}
	public void setDisplayBackgroundShape(boolean value)
	{
		this.displayBackgroundShape = value;
	}
	private boolean displayBackgroundShape = false;

	/**
	 Determines whether forms design mode is on.
	 */
	public boolean getFormsDesign()
	{
		return this.formsDesign;
	}
	public void setFormsDesign(boolean value)
	{
		this.formsDesign = value;
	}
	private boolean formsDesign = false;

	/**
	 Returns a shallow copy of these options.
	 */
	final ViewOptions copy()
	{
		// Every field is a primitive, so the shallow copy shares nothing with the original.
		return (ViewOptions)this.memberwiseClone();
	}

	static boolean isValidZoomPercent(int i)
	{
		// Both bounds are inclusive.
		return (i >= 10 && i <= 500);
	}

	protected Object memberwiseClone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
