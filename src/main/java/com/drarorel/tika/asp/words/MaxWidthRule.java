package com.drarorel.tika.asp.words;

final class MaxWidthRule extends PropertyDescriptor
{
    MaxWidthRule(boolean allowInherit)
    {
        super("max-width", false, CssValue.NONE);
        this.allowInherit = allowInherit;
    }

    @Override
    protected final boolean accepts(CssValue nb)
    {
        // Keyword "none" passes before the range test; other values must be type 5 or pass
        // isInheritable, and be non-negative.
        if (nb.isKeyword(CssValue.NONE))
            return true;

        int ok = nb.getType() == 5 || nb.isInheritable(allowInherit) ? 1 : 0;

        return ok != 0 && nb.getDoubleValue() >= 0.0D;
    }

    private boolean allowInherit;
}
