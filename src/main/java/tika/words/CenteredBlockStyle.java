/*
 * Makes an element a block with centered text by replacing its display and text-align properties.
 */
package tika.words;

final class CenteredBlockStyle extends ElementStyleHandler
{
	@Override
	protected final void applyStyles(HtmlElement e, CopyOnWritePropertyMap styles)
	{
		styles.replace(new Property("display",CssValue.DISPLAY_BLOCK));
		styles.replace(new Property("text-align",CssValue.TEXT_ALIGN_CENTER));
	}
}
