/*
 * Maps "border-width" onto the four side width longhands of borders, building one new SymbolHandle
 * per call with the flag true. These getters use getBorderTopWidth and its siblings, not the
 * default width longhands that BorderAttr uses.
 */
package tika.words;

final class BorderWidthAttr extends FourSideShorthand
{
    private CssPropertySet borders;

    BorderWidthAttr(CssPropertySet borders)
    {
        super("border-width");
        this.borders = borders;
    }

    @Override
    protected final SymbolHandle getTopSide()
    {
        return new SymbolHandle(borders.getBorderTopWidth(), true);
    }

    @Override
    protected final SymbolHandle getRightSide()
    {
        return new SymbolHandle(borders.getBorderRightWidth(), true);
    }

    @Override
    protected final SymbolHandle getBottomSide()
    {
        return new SymbolHandle(borders.getBorderBottomWidth(), true);
    }

    @Override
    protected final SymbolHandle getLeftSide()
    {
        return new SymbolHandle(borders.getBorderLeftWidth(), true);
    }
}
