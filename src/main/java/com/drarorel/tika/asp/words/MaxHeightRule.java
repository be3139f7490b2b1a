/*
 * Validates max-height: none, or a percentage or length under allowInherit, with negatives
 * rejected, so 0 passes and -10 fails.
 */
package com.drarorel.tika.asp.words;

final class MaxHeightRule extends PropertyDescriptor
{
    MaxHeightRule(boolean allowInherit)
    {
        super("max-height", false, CssValue.NONE);
        this.allowInherit = allowInherit;
    }

    @Override
    protected final boolean accepts(CssValue nb)
    {
        if (nb.matches(CssValue.NONE))
            return true;

        int ok = nb.getValueType() == 5 || nb.isLength(allowInherit) ? 1 : 0;

        return ok != 0 && nb.getNumericValue() >= 0.0D;
    }

    private boolean allowInherit;
}
