/*
 * Applies margin-top to a PageSetup, taking percentages of the page height.
 */
package com.drarorel.tika.asp.words;

final class MarginTopRule extends MarginLengthRule
{
    MarginTopRule(boolean allowInherit)
    {
        super("margin-top", allowInherit);
    }

    @Override
    final void applyToPageSetup(CssPropertyValue pb, PageSetup secProps)
    {
        pb.getCount();
        CssValue nb = pb.getFirstTerm();
        secProps.setTopMargin(resolveLength(nb, secProps.getPageHeight()));
    }
}
