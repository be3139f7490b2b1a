/*
 * Puts default display, font-family and white-space properties into the style map through replace,
 * wrapping the family value in a FontFamilyList.
 */
package tika.words;

final class TextDefaultStyles extends ElementStyleHandler
{
	@Override
	protected final void applyStyle(FlagHolder element, CopyOnWritePropertyMap styles)
	{
		styles.replace(new Property("display", ItemSink.DISPLAY));
		styles.replace(new Property("font-family", new FontFamilyList(ItemSink.FONT_FAMILY)));
		styles.replace(new Property("white-space", ItemSink.WHITE_SPACE));
	}
}
