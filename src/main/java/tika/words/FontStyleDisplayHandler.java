/*
 * Sets both display and font-style, to CssValues.DISPLAY and CssValues.FONT_STYLE, for any
 * element.
 */
package tika.words;

final class FontStyleDisplayHandler extends ElementStyleHandler {
    @Override
    protected final void applyStyle(FlagHolder element, CopyOnWritePropertyMap styles) {
        styles.replace(new Property("display", CssValues.DISPLAY));
        styles.replace(new Property("font-style", CssValues.FONT_STYLE));
    }
}
