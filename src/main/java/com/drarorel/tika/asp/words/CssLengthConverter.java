/*
 * Maps a single-term CSS width onto a PreferredWidth, choosing the kind by the term's keyword or
 * value type and clamping the number into the model's range.
 */
package com.drarorel.tika.asp.words;

/**
 * Turns a CSS width value into a preferred width of the document model.
 */
final class CssLengthConverter
{
    private CssLengthConverter()
    {
    }

    /**
     * "auto" gives an automatic width, a percentage (type 5) a percent width and a length (type 4)
     * a width in points, each kept within the model's limits (0 to 600 percent, 0 to 1584 points).
     * A list of several terms, another keyword or a length that cannot be resolved to points gives
     * null.
     */
    static PreferredWidth toPreferredWidth(CssPropertyValue value)
    {
        // Only a single term is considered, so "50% auto" or an empty value gives null; the null
        // check here also guards getFirstTerm.
        if (value == null || value.getCount() != 1)
            return null;
        CssValue term = value.getFirstTerm();
        if (term.matches(CssValue.AUTO))
            return PreferredWidth.AUTO;
        switch (term.getValueType())
        {
            case 5:
                return PreferredWidth.createPercent(PreferredWidth.clampPercent(term.getNumericValue()));
            case 4:
            {
                // The length is resolved by StyleValueHelper from the whole value rather than from
                // the term, and an undefined result stops here before clamping.
                double points = StyleValueHelper.getSingleSize(value);
                if (com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(points))
                    return null;
                return PreferredWidth.createPoints(PreferredWidth.clampPoints(points));
            }
            default:
                return null;
        }
    }
}
