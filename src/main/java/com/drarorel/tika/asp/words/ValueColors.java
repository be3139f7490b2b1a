/*
 * Holds up to three optional DrawingML colours for a value scale, with plain getters and setters;
 * isEmpty lets a writer skip the element when all three are null, and copy gives an independent
 * clone.
 */
package com.drarorel.tika.asp.words;


/**
 * cx:valueColors of a region map series: the colours the lowest, middle and highest values are
 * shown in (DrawingML colours). A colour that is not given is null.
 */
final class ValueColors implements Cloneable
{
    final DmlColor getMinColor()
    {
        return minColor;
    }

    final void setMinColor(DmlColor value)
    {
        minColor = value;
    }

    final DmlColor getMidColor()
    {
        return midColor;
    }

    final void setMidColor(DmlColor value)
    {
        midColor = value;
    }

    final DmlColor getMaxColor()
    {
        return maxColor;
    }

    final void setMaxColor(DmlColor value)
    {
        maxColor = value;
    }

    /**
     * True when none of the three colours is given, so there is nothing to write.
     */
    final boolean isEmpty()
    {
        return minColor == null && midColor == null && maxColor == null;
    }

    /**
     * A copy with its own colours.
     */
    final ValueColors copy()
    {
        ValueColors copy = new ValueColors();
        // Each colour is copied through its own copy method, so changing a colour of the copy
        // leaves this object's colours untouched; null stays null.
        copy.minColor = minColor != null ? minColor.copy() : null;
        copy.midColor = midColor != null ? midColor.copy() : null;
        copy.maxColor = maxColor != null ? maxColor.copy() : null;
        return copy;
    }

    private DmlColor minColor;
    private DmlColor midColor;
    private DmlColor maxColor;
}
