/*
 * Styles an element as a table column, hides it when a hidden attribute resolves, and copies its
 * width when parseNumber returns a value.
 */
package tika.words;

final class CellWidthStyle extends ElementStyleHandler
{
	@Override
	protected final boolean isApplicable()
	{
		return false;
	}
	@Override
	protected final void applyStyles(HtmlElement e, CopyOnWritePropertyMap styles)
	{
		styles.replace(new Property("display",CssValue.DISPLAY_TABLE_COLUMN));
		if (e.resolveName("hidden")!=null)
			styles.replace(new Property("visibility",CssValue.VISIBILITY_HIDDEN));

		CssValue vnum;
		if ((vnum = CssValueParser.parseNumber(e.resolveName("width")))!=null)
			styles.replace(new Property("width",vnum));
	}
}
