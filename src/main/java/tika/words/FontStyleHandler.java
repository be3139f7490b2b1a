/*
 * Replaces an element's font-style with normal, whatever the element's attributes are.
 */
package tika.words;

final class FontStyleHandler extends ElementStyleHandler
{
	@Override
	protected final void applyStyles(HtmlElement e, CopyOnWritePropertyMap styles)
	{
		styles.replace(new Property("font-style",CssValue.FONT_STYLE_NORMAL));
	}
}
