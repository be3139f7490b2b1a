/*
 * Styles the element as a block with equal left and right margins, both built from the single
 * shared marginStyle value.
 */
package tika.words;

final class BlockquoteTagHandler extends ElementStyleHandler
{
    @Override
    protected final void applyStyle(FlagHolder __context, CopyOnWritePropertyMap __properties)
    {
        // All three declarations are applied in one call, so display and both margins are set
        // together.
        __properties.replaceAll(blockStyle);
    }

    private static CssValue marginStyle = new LengthValue2(40.0, 6);

    private static CssDeclarations blockStyle = new CssDeclarations(
            new Property("display", CssValue.BLOCK),
            new Property("margin-left", marginStyle),
            new Property("margin-right", marginStyle)
    );
}
