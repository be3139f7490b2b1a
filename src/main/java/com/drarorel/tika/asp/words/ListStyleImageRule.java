/*
 * Describes list-style-image; accepts admits only the none keyword or a UrlValue.
 */
package com.drarorel.tika.asp.words;

final class ListStyleImageRule extends PropertyDescriptor
{
    ListStyleImageRule()
    {
        super("list-style-image", true, CssValue.NONE);
    }

    @Override
    protected final boolean accepts(CssValue nb)
    {
        if (!nb.matches(CssValue.NONE) && !(nb instanceof UrlValue))
            return false;

        return true;
    }
}
