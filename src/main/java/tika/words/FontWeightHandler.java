/*
 * Sets font-weight to CssValues.FONT_WEIGHT for any element, ignoring its attributes.
 */
package tika.words;

final class FontWeightHandler extends ElementStyleHandler {
    @Override
    protected final void applyStyle(FlagHolder element, CopyOnWritePropertyMap styles) {
        styles.replace(new Property("font-weight", CssValues.FONT_WEIGHT));
    }
}
