/*
 * Overwrites the element's font-family with a list holding only the default font family.
 */
package tika.words;

final class FontFamilyHandler2 extends ElementStyleHandler
{
		
	@Override
	protected final void apply(FlagHolder elementStyles, CopyOnWritePropertyMap props)
	{
		props.replace(new Property("font-family", new FontFamilyList(CssValue.DEFAULT_FONT_FAMILY)));
	}
}
