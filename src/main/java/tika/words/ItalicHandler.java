/*
 * Style mapper that sets font-style to italic on every node it handles, regardless of its
 * attributes.
 */
package tika.words;

final class ItalicHandler extends ElementStyleHandler {
    @Override
    protected final void applyAttributes(FlagHolder node, CopyOnWritePropertyMap styles) {
        styles.replace(new Property("font-style", CssValue.ITALIC));
    }
}
