/*
 * Replaces the font-size property with a fixed keyword, whatever the flags.
 */
package tika.words;

final class FontSizeRule2 extends ElementStyleHandler {
	@Override
	protected final void applyStyle(FlagHolder flags, CopyOnWritePropertyMap styles) {
		styles.replace(new Property("font-size", ItemSink.FONT_SIZE_KEYWORD));
	}
}
