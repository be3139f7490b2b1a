/*
 * Puts a font-style property holding the ItemSink default into the style map through replace.
 */
package tika.words;

final class FontStyleRule2 extends ElementStyleHandler
{
	@Override
	protected final void applyStyle(FlagHolder element, CopyOnWritePropertyMap styles)
	{
		styles.replace(new Property("font-style", ItemSink.FONT_STYLE));
	}
}
