/*
 * Sets the display property to CssValues.DISPLAY for any element, ignoring its attributes.
 */
package tika.words;

final class BlockDisplayHandler extends ElementStyleHandler {
    @Override
    protected final void applyStyle(FlagHolder element, CopyOnWritePropertyMap styles) {
        styles.replace(new Property("display", CssValues.DISPLAY));
    }
}
