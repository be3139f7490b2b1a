/*
 * Applies margin-left to a PageSetup, taking percentages of the page width.
 */
package com.drarorel.tika.asp.words;

final class MarginLeftRule extends MarginLengthRule
{
    MarginLeftRule(boolean allowInherit)
    {
        super("margin-left", allowInherit);
    }

    @Override
    final void applyToPageSetup(CssPropertyValue pb, PageSetup secProps)
    {
        pb.getCount();
        CssValue nb = pb.getFirstTerm();
        secProps.setLeftMargin(resolveLength(nb, secProps.getPageWidth()));
    }
}
