/*
 * Sets font-size to CssValues.FONT_SIZE for any element, ignoring its attributes.
 */
package tika.words;

final class FontSizeHandler extends ElementStyleHandler {
    @Override
    protected final void applyStyle(FlagHolder element, CopyOnWritePropertyMap styles) {
        styles.replace(new Property("font-size", CssValues.FONT_SIZE));
    }
}
