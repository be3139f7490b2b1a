/*
 * Validates letter-spacing: only the normal keyword, or a value that isLength admits under
 * allowInherit, passes accepts.
 */
package com.drarorel.tika.asp.words;

final class LetterSpacingRule extends PropertyDescriptor
{
    LetterSpacingRule(boolean allowInherit)
    {
        super("letter-spacing", true, CssValue.NORMAL);
        this.allowInherit = allowInherit;
    }

    @Override
    protected final boolean accepts(CssValue nb)
    {
        if (!nb.matches(CssValue.NORMAL) && !nb.isLength(this.allowInherit))
            return false;

        return true;
    }

    private boolean allowInherit;
}
