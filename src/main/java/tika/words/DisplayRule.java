/*
 * Replaces the display property with a fixed keyword, whatever the flags.
 */
package tika.words;

final class DisplayRule extends ElementStyleHandler {

	@Override
	protected final void applyStyle(FlagHolder flags, CopyOnWritePropertyMap styles)
	{
		styles.replace(new Property("display", ItemSink.DISPLAY_KEYWORD));
	}
}
