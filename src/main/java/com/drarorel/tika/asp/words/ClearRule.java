/*
 * Declares the clear property as not inherited, with none as its initial value, and accepts only
 * four keywords.
 */
package com.drarorel.tika.asp.words;

final class ClearRule extends PropertyDescriptor
{
    ClearRule()
    {
        super("clear", false, CssValue.NONE);
    }
    //region PropertyDescriptor Overrides

    @Override
    protected final boolean accepts(CssValue value)
    {
        // A value matching none of none, left, right or both, such as a length, is rejected.
        if (!value.matches(CssValue.NONE)
                && !value.matches(CssValue.LEFT)
                && !value.matches(CssValue.RIGHT)
                && !value.matches(CssValue.BOTH))
            return false;

        return true;
    }

    //endregion
}
