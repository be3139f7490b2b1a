/*
 * Sets unicode-bidi to CssValues.UNICODE_BIDI for any element, ignoring its attributes.
 */
package tika.words;

final class UnicodeBidiHandler extends ElementStyleHandler {
    @Override
    protected final void applyStyle(FlagHolder element, CopyOnWritePropertyMap styles) {
        styles.replace(new Property("unicode-bidi", CssValues.UNICODE_BIDI));
    }
}
