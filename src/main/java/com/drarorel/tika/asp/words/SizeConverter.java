/*
 * Stateless helper with one static entry point. Callers supply both reference font sizes and check
 * the result against -Double.MAX_VALUE, which marks an unknown value both on input and on output.
 */
package com.drarorel.tika.asp.words;

/**
 * Turns CSS lengths relative to a font size (em, ex, rem) into points.
 */
final class SizeConverter
{
    private SizeConverter()
    {
    }

    /**
     * The length in points: em counts the parent's font size, ex half of it (the usual x-height
     * when the font gives none), rem the base (root) font size. Both sizes are in points. Returns
     * -Double.MAX_VALUE when the length is not font-relative or the size it needs is unknown
     * (NaN or -Double.MAX_VALUE).
     */
    static double resolveRelativeSize(CssLength size, double baseSize, double parentSize)
    {
        // Units other than 7, 8 and 9 fall to the default, so absolute lengths are never converted
        // here.
        switch (size.getUnit())
        {
            case 7: // em
                // Example: 1.5em with a parent size of 12 gives 18 points.
                return isKnown(parentSize) ? size.getNumericValue() * parentSize : -Double.MAX_VALUE;
            case 8: // ex
                // Example: 1.5ex with a parent size of 12 gives 12 / 2 * 1.5 = 9 points.
                return isKnown(parentSize) ? size.getNumericValue() * parentSize / 2.0 : -Double.MAX_VALUE;
            case 9: // rem
                return isKnown(baseSize) ? size.getNumericValue() * baseSize : -Double.MAX_VALUE;
            default:
                return -Double.MAX_VALUE;
        }
    }

    private static boolean isKnown(double fontSize)
    {
        // NaN needs isNaN, because NaN never compares equal, not even to itself.
        return !Double.isNaN(fontSize) && fontSize != -Double.MAX_VALUE;
    }
}
