/*
 * The margin shorthand. It maps onto the four margin-side rules held by the StyleSheet.
 */
package tika.words;

final class MarginRule extends FourSideShorthand
{
    MarginRule(StyleSheet rules)
    {
    	super("margin");
        mRules = rules;
    }

    /**
     * Each side getter builds a new SymbolHandle on every call rather than caching one, and always
     * passes true as its flag.
     */
    @Override
    protected final SymbolHandle getTopSide() {
        return new SymbolHandle(mRules.getMarginTop(),true);
    }

    @Override
    protected final SymbolHandle getRightSide() {
        return new SymbolHandle(mRules.getMarginRight(),true);
    }

    @Override
    protected final SymbolHandle getBottomSide() {
        return new SymbolHandle(mRules.getMarginBottom(),true);
    }

    @Override
    protected final SymbolHandle getLeftSide() {
        return new SymbolHandle(mRules.getMarginLeft(),true);
    }

    private StyleSheet mRules;
}
