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

    /**
     * Side of the comment balloon area: the right margin, as Word shows it, unless the current
     * locale writes right to left, where the area moves to the left margin. No document setting
     * chooses the side; CommentBalloonLayout reads it once.
     */
    static boolean areBalloonsOnRight()
    {
        return java.awt.ComponentOrientation.getOrientation(java.util.Locale.getDefault()).isLeftToRight();
    }
}
