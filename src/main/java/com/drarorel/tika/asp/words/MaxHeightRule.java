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
        if (nb.isKeyword(CssValue.NONE))
            return true;

        int ok = nb.getType() == 5 || nb.isInheritable(allowInherit) ? 1 : 0;

        return ok != 0 && nb.getDoubleValue() >= 0.0D;
    }

    private boolean allowInherit;
}
