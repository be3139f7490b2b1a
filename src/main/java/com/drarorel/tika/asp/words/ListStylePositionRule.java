/*
 * Describes list-style-position; accepts admits only inside or outside, and outside is passed to
 * the base.
 */
package com.drarorel.tika.asp.words;

final class ListStylePositionRule extends PropertyDescriptor
{
    ListStylePositionRule()
    {
        super("list-style-position", true, CssValue.OUTSIDE);
    }

    @Override
    protected final boolean accepts(CssValue nb)
    {
        if (!nb.matches(CssValue.INSIDE) && !nb.matches(CssValue.OUTSIDE))
            return false;

        return true;
    }
}
