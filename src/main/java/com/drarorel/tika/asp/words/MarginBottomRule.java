/*
 * Applies margin-bottom to a PageSetup, taking percentages of the page height, so 10% of 792 gives
 * 79.2.
 */
package com.drarorel.tika.asp.words;

final class MarginBottomRule extends MarginLengthRule
{
    MarginBottomRule(boolean allowInherit)
    {
        super("margin-bottom", allowInherit);
    }

    @Override
    final void applyToPageSetup(CssPropertyValue pb, PageSetup secProps)
    {
        pb.getCount();
        CssValue nb = pb.getFirstTerm();
        secProps.setBottomMargin(resolveLength(nb, secProps.getPageHeight()));
    }
}
