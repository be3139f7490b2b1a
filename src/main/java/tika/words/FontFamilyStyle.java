/*
 * Replaces an element's font-family with a FontFamilyList built from the default font family.
 */
package tika.words;

final class FontFamilyStyle extends ElementStyleHandler
{
	@Override
	protected final void applyStyles(HtmlElement e, CopyOnWritePropertyMap styles)
	{
		styles.replace(new Property("font-family",new FontFamilyList(CssValue.DEFAULT_FONT_FAMILY)));
	}
}
