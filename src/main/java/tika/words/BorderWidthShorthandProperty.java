/*
 * The -aw-border-width four-side shorthand: each side accessor returns a SymbolHandle for that
 * side's width longhand from the shared StyleSheet, flagged true, and FourSideShorthand uses these
 * four handles.
 */
package tika.words;

final class BorderWidthShorthandProperty extends FourSideShorthand
{
    private StyleSheet borders;

    BorderWidthShorthandProperty(StyleSheet borders)
    {
        super("-aw-border-width");
        this.borders = borders;
    }

    @Override
    protected final SymbolHandle getTopSide()
    {
        // A new handle is built on every call, and nothing is cached.
        return new SymbolHandle(borders.getAwBorderTopWidth(), true);
    }

    @Override
    protected final SymbolHandle getRightSide()
    {
        return new SymbolHandle(borders.getAwBorderRightWidth(),
            true);
    }

    @Override
    protected final SymbolHandle getBottomSide()
    {
        return new SymbolHandle(borders.getAwBorderBottomWidth(),
            true);
    }

    @Override
    protected final SymbolHandle getLeftSide()
    {
        return new SymbolHandle(borders.getAwBorderLeftWidth(),
            true);
    }
}
