/*
 * Maps the four-value "border-style" shorthand onto the top, right, bottom and left style
 * longhands taken from borders. Each getter builds a new SymbolHandle on every call, always with
 * the flag true.
 */
package tika.words;

final class BorderStyleAttr extends FourSideShorthand
{
    private CssPropertySet borders;

    BorderStyleAttr(CssPropertySet borders)
    {
        super("border-style");
        this.borders = borders;
    }

    @Override
    protected final SymbolHandle getTopSide()
    {
        return new SymbolHandle(borders.getBorderTopStyle(), true);
    }

    @Override
    protected final SymbolHandle getRightSide()
    {
        return new SymbolHandle(borders.getBorderRightStyle(), true);
    }

    @Override
    protected final SymbolHandle getBottomSide()
    {
        return new SymbolHandle(borders.getBorderBottomStyle(), true);
    }

    @Override
    protected final SymbolHandle getLeftSide()
    {
        return new SymbolHandle(borders.getBorderLeftStyle(), true);
    }
}
