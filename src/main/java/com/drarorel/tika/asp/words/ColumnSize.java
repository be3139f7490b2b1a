/*
 * Records four widths of a cell or grid column and combines them. merge takes the larger of each
 * width from another measurement, and normalize then restores the order narrowest ≤ preferred ≤
 * unwrapped.
 */
package com.drarorel.tika.asp.words;

/**
 * Width measurements of a table cell or grid column, in twips: the narrowest width the content
 * can take, the width it takes unwrapped, the preferred width and the base width taken by margins
 * around the content.
 */
final class ColumnSize
{
    final int getMinContentWidth()
    {
        return minContentWidth;
    }

    final void setMinContentWidth(int value)
    {
        minContentWidth = value;
    }

    final int getMaxContentWidth()
    {
        return maxContentWidth;
    }

    final void setMaxContentWidth(int value)
    {
        maxContentWidth = value;
    }

    final int getPreferredContentWidth()
    {
        return preferredContentWidth;
    }

    final void setPreferredContentWidth(int value)
    {
        preferredContentWidth = value;
    }

    final int getBaseWidth()
    {
        return baseWidth;
    }

    final void setBaseWidth(int value)
    {
        baseWidth = value;
    }

    /**
     * Widens this measurement to cover other: every width becomes the larger of the two.
     */
    final void merge(ColumnSize other)
    {
        // Merging two normalized sizes can break that order: min 1000 with preferred 0, merged
        // with min 100 with preferred 200, gives min 1000 and preferred 200, which normalize then
        // raises to 1000.
        minContentWidth = Math.max(minContentWidth, other.minContentWidth);
        maxContentWidth = Math.max(maxContentWidth, other.maxContentWidth);
        preferredContentWidth = Math.max(preferredContentWidth, other.preferredContentWidth);
        baseWidth = Math.max(baseWidth, other.baseWidth);
    }

    /**
     * Makes the widths consistent: the unwrapped width is at least the narrowest width, and the
     * preferred width lies between the two. An unset preferred width (0) stays 0.
     */
    final void normalize()
    {
        maxContentWidth = Math.max(maxContentWidth, minContentWidth);

        // Example: min 500, max 300 and preferred 800 give max 500 and preferred min(max(800,
        // 500), 500) = 500. The 0 check keeps an unset preferred width from being raised to the
        // minimum.
        if (preferredContentWidth != 0)
            preferredContentWidth = Math.min(Math.max(preferredContentWidth, minContentWidth), maxContentWidth);
    }

    private int minContentWidth;
    private int maxContentWidth;
    private int preferredContentWidth;
    private int baseWidth;
}
