/*
 * Gives any element that has a title attribute a bottom border, with its style taken from
 * ItemSink.titleBorderStyle and a width of 1.0 in unit kind 6.
 */
package tika.words;

final class TitleStyle extends ElementStyleHandler {
    @Override
    protected final void applyTitleStyle(FlagHolder decoration, CopyOnWritePropertyMap styleDefaults) {
        if (decoration.getAttribute("title") != null) {
            styleDefaults.replaceAll(titleStyle);
        }
    }

    private static CssDeclarations titleStyle = new CssDeclarations(
        new Property("border-bottom-style", ItemSink.titleBorderStyle),
        new Property("border-bottom-width", new LengthValue2(1.0, 6)));
}
