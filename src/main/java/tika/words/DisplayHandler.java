/*
 * Style mapper that sets display to block on every node it handles, replacing any earlier display
 * value.
 */
package tika.words;

final class DisplayHandler extends ElementStyleHandler {
    @Override
    protected final void applyAttributes(FlagHolder node, CopyOnWritePropertyMap styles) {
        styles.replace(new Property("display", CssValue.BLOCK));
    }
}
