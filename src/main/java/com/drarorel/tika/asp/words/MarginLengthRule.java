/*
 * Base for the four margin rules: validates margin values and turns them into numbers, with
 * unresolvable values becoming 0.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

abstract class MarginLengthRule extends PropertyDescriptor
{
    protected MarginLengthRule(String name, boolean allowInherit)
    {
        super(name, false, CssValue.ZERO);
        this.allowInherit = allowInherit;
    }

    static double parseLength(CssPropertyValue pb)
    {
        // getSingleSize signals an unsizable value with -Double.MAX_VALUE, which is replaced by 0
        // so callers never see it.
        double result = StyleValueHelper.getSingleSize(pb);
        if (DoubleUtil.areEqual(result, -Double.MAX_VALUE))
            result = 0.0D;

        return result;
    }

    protected static double resolveLength(CssValue nb, double size)
    {
        double result = 0.0D;
        // Type 5 is a percentage of size, e.g. 25 with size 600 gives 150; any other type goes
        // through resolveSize, and an unresolvable result leaves 0.
        switch (nb.getValueType())
        {
            case 5:
                result = size * ((PercentValue) nb).getNumericValue() / 100.0D;
                break;

            default:
                double res2 = StyleValueHelper.resolveSize(nb);
                if (!DoubleUtil.areEqual(res2, -Double.MAX_VALUE))
                    result = res2;
                break;
        }

        return result;
    }

    /**
     * Accepts type 5, "auto" (a margin may be auto; inherit is taken before this is asked), or
     * whatever isLength permits for the flag; everything else is rejected.
     */
    @Override
    protected final boolean accepts(CssValue nb)
    {
        if (nb.getValueType() != 5 && !nb.matches(CssValue.AUTO) && !nb.isLength(this.allowInherit))
            return false;

        return true;
    }

    private boolean allowInherit;
}
