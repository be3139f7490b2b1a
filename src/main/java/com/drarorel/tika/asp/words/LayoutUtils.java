package com.drarorel.tika.asp.words;

/**
 * Layout helpers of the floating-object wrap areas and the comment balloon area.
 */
final class LayoutUtils
{
    private LayoutUtils()
    {
    }

    /**
     * A length given in twips in layout units (see LayoutUnits), e.g. the pad a wrap area is
     * grown by when its range is refreshed.
     */
    static int scaleUnit(int twips)
    {
        return twips * LayoutUnits.UNITS_PER_TWIP;
    }
}
