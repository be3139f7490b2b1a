package tika.words;

/**
 * Style information of a header or footer in ODT.
 */
final class HeaderFooterStyle extends BaseStyle
{
	final SectionProperties getZoneStyle()
	{
		return zoneStyle;
	}

	final void setZoneStyle(SectionProperties value)
	{
		zoneStyle = value;
	}
	
	/**
	 * Structure with margins and paddings
	 */
	final StyleContext3 getBorderAndPadding()
	{
		return borderAndPadding;
	}
	
	/**
	 * Minimal height of header/footer.
	 */
	final int getMinHeight()
	{
		// 0 until set.
		return minHeight;
	}

	final void setMinHeight(int value)
	{
		minHeight = value;
	}	
	
	/**
	 * Height of header/footer.
	 */
	final int getHeight()
	{
		return height;
	}

	final void setHeight(int value)
	{
		height = value;
	}	

	/**
	 * Whether dynamic spacing is used.
	 */
	final boolean isDynamicSpacing()
	{
		return dynamicSpacing;
	}

	final void setDynamicSpacing(boolean value)
	{
		dynamicSpacing = value;
	}	
	
	/**
	 * Null until set.
	 */
	private SectionProperties zoneStyle;

	/**
	 * Created with the style and has no setter, so it is never null and callers fill it in place.
	 */
	private StyleContext3 borderAndPadding = new StyleContext3();
	
	/**
	 * Minimal height of header/footer.
	 */	
	private int minHeight;

	/**
	 * Height of header/footer.
	 */
	private int height;

	/**
	 * Dynamic spacing flag.
	 */
	private boolean dynamicSpacing = false;
}
