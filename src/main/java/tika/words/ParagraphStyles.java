/*
 * Applies the element's height and then its width to the style map.
 */
package tika.words;

final class ParagraphStyles extends ElementStyleHandler
{
	@Override
	protected final void applyStyle(FlagHolder element, CopyOnWritePropertyMap styles)
	{
		applyHeight(element, styles);
		applyWidth(element, styles);
	}
}
