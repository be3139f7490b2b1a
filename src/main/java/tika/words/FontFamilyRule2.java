/*
 * Replaces font-family with a family list built from a fixed keyword, whatever the flags.
 */
package tika.words;

final class FontFamilyRule2 extends ElementStyleHandler {
	@Override
	protected final void applyStyle(FlagHolder flags, CopyOnWritePropertyMap styles) {
		styles.replace(new Property("font-family", new FontFamilyList(ItemSink.FONT_FAMILY_KEYWORD)));
	}
}
