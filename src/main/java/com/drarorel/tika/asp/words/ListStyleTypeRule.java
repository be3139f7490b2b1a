/*
 * Describes list-style-type; accepts admits only the listed marker keywords plus none, rejecting
 * lengths and every other keyword.
 */
package com.drarorel.tika.asp.words;

final class ListStyleTypeRule extends PropertyDescriptor
{
    ListStyleTypeRule()
    {
        super("list-style-type", true, CssValue.DISC);
    }

    @Override
    protected final boolean accepts(CssValue nb)
    {
        return nb
                .matchesAny(CssValue.DISC, CssValue.CIRCLE, CssValue.SQUARE, CssValue.DECIMAL, CssValue.DECIMAL_LEADING_ZERO,
                        CssValue.LOWER_ROMAN, CssValue.UPPER_ROMAN, CssValue.LOWER_GREEK, CssValue.LOWER_LATIN,
                        CssValue.UPPER_LATIN, CssValue.ARMENIAN, CssValue.GEORGIAN, CssValue.LOWER_ALPHA,
                        CssValue.UPPER_ALPHA, CssValue.NONE);
    }
}
