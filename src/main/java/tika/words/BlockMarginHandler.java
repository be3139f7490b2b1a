/*
 * Turns an element into a block whose left and right margins share one 40.0 length value, and
 * applies the same prebuilt declaration set through replaceAll on every call.
 */
package tika.words;

final class BlockMarginHandler extends ElementStyleHandler {
    private static ItemSink sideMargin = new LengthValue2(40.0d, 6);
    private static CssDeclarations bodyStyle = new CssDeclarations(new Property("display", ItemSink.DISPLAY_BLOCK), new Property("margin-left", sideMargin), new Property("margin-right", sideMargin));

    BlockMarginHandler() {
    }

    @Override
    protected final void applyAttributes(FlagHolder element, CopyOnWritePropertyMap styles) {
        styles.replaceAll(bodyStyle);
    }
}
