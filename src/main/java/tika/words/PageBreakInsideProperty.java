/*
 * Validates page-break-inside as either avoid or auto, and applies it to a table row.
 */
package tika.words;

/**
 * The css 'page-break-inside' property.
 */
final class PageBreakInsideProperty extends Property2
{
	PageBreakInsideProperty()
	{
		super("page-break-inside", false, CssValue.AUTO);
	}

	@Override
	final void applyToRow(PropertyValue propertyValue, Row row)
	{
		propertyValue.getCount();
		CssValue cssValue = propertyValue.getFirstTerm();

		// Only auto lets the row break across pages, while avoid turns that off.
		row.getRowFormat().setAllowBreakAcrossPages(cssValue.isKeyword(CssValue.AUTO));
	}

	@Override
	protected final boolean matches(CssValue cssValue)
	{
		if (cssValue.isKeyword(CssValue.AVOID) || cssValue.isKeyword(CssValue.AUTO))
		{
			return true;
		}
		return false;
	}
}
