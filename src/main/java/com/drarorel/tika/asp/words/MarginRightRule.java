/*
 * Applies margin-right to a PageSetup, taking percentages of the page width.
 */
package com.drarorel.tika.asp.words;

final class MarginRightRule extends MarginLengthRule
{
    MarginRightRule(boolean allowInherit)
    {
        super("margin-right", allowInherit);
    }

    @Override
    final void applyToPageSetup(CssPropertyValue pb, PageSetup secProps)
    {
        pb.getCount();
        CssValue nb = pb.getFirstTerm();
        secProps.setRightMargin(resolveLength(nb, secProps.getPageWidth()));
    }
}
