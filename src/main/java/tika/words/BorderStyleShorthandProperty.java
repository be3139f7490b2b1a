/*
 * The -aw-border-style four-side shorthand: each side accessor returns a SymbolHandle for that
 * side's style longhand from the shared StyleSheet, flagged true, and FourSideShorthand uses these
 * four handles.
 */
package tika.words;

final class BorderStyleShorthandProperty extends FourSideShorthand
{
    private StyleSheet borders;

    BorderStyleShorthandProperty(StyleSheet borders)
    {
        super("-aw-border-style");
        this.borders = borders;
    }

    @Override
    protected final SymbolHandle getTopSide()
    {
        // A new handle is built on every call, and nothing is cached.
        return new SymbolHandle(borders.getAwBorderTopStyle(), 
            true);
    }

    @Override
    protected final SymbolHandle getRightSide()
    {
        return new SymbolHandle(borders.getAwBorderRightStyle(), 
            true);
    }

    @Override
    protected final SymbolHandle getBottomSide()
    {
        return new SymbolHandle(borders.getAwBorderBottomStyle(), 
            true);
    }

    @Override
    protected final SymbolHandle getLeftSide()
    {
        return new SymbolHandle(borders.getAwBorderLeftStyle(), 
            true);
    }
}
