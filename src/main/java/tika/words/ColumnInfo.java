package tika.words;

/*
 * Holds width information merged from the cells of a single column:
 * a minimum width, a fixed width and the merged content widths.
 */
final class ColumnInfo
{
    private ColumnInfo()
    {
        // New columns start with match type 2, so matches() accepts them whenever they are auto
        // and narrow.
        mMatchType = 2;
        mContentWidths = new ColumnSize();
    }

    static ColumnInfo create()
    {
        return new ColumnInfo();
    }

    /*
     * Merges a cell's preferred width and content widths into this column.
     * Only merge type 1 is handled.
     */
    final void mergeWidth(int mergeType, PreferredWidth width, ColumnSize contentWidth)
    {
        // Merge types other than 1 leave the column unchanged.
        switch (mergeType)
        {
        case 1:
            // Content widths are merged for every kind of preferred width, before the width itself
            // is applied.
            mContentWidths.merge(contentWidth);
            if (width.isPoints())
            {
                // A points width can only raise the minimum, never lower it.
                setMinWidth(Math.max(getMinWidth(), width.getRawPoints()));
            }
            else if (width.isPercent())
            {
                // For a percent width, the raw value goes into the fixed width, and the largest
                // value seen is kept.
                setFixedWidth(Math.max(getFixedWidth(), width.getRawValue()));
            }
            else
            {
                width.isAuto();
                // An auto width raises the minimum only when one is already set, so an auto column
                // stays auto until a points width arrives.
                if (hasMinWidth())
                {
                    setMinWidth(Math.max(getMinWidth(), contentWidth.getPreferred()));
                }
            }
            break;
        }
    }

    final ColumnSize getContentWidths()
    {
        return mContentWidths;
    }

    final int getMatchType()
    {
        return mMatchType;
    }

    final void setMatchType(int value)
    {
        mMatchType = value;
    }

    /*
     * True iff this column matches the specified conditions
     */
    final boolean matches(boolean specifiedOnly)
    {
        if (!isAuto())
        {
            return false;
        }

        // A column whose minimum content width is above 5 never matches, whatever its match type.
        if (mContentWidths.getMinimum() > 5)
        {
            return false;
        }

        switch (mMatchType)
        {
        case 0:
            return false;

        case 1:
            return specifiedOnly;

        case 2:
            return true;

        default:
            // Only match types 0, 1 and 2 are valid.
            throw new IllegalStateException("Unexpected cell match type value.");
        }
    }

    /*
     * Gets or sets the lower bound on the width of this column.
     */
    final int getMinWidth()
    {
        return mMinWidth;
    }

    final void setMinWidth(int value)
    {
        // Zero is accepted and means "not set", because hasMinWidth tests for a value greater than
        // 0.
        if (value < 0)
            throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: value");
        mMinWidth = value;
    }

    /*
     * Gets or sets the fixed width of this column.
     */
    final int getFixedWidth()
    {
        return mFixedWidth;
    }

    final void setFixedWidth(int value)
    {
        if (value < 0)
            throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: value");
        mFixedWidth = value;
    }

    /*
     * True if neither a minimum nor a fixed width has been set.
     */
    final boolean isAuto()
    {
        // Setting both widths back to 0 makes the column auto again.
        return !hasMinWidth() && !hasFixedWidth();
    }

    /*
     * True if a fixed width has been set.
     */
    final boolean hasFixedWidth()
    {
        return mFixedWidth > 0;
    }

    /*
     * True if a minimum width has been set.
     */
    final boolean hasMinWidth()
    {
        return mMinWidth > 0;
    }

    /*
     * Returns the larger of the minimum width and the minimum content width.
     */
    final int getEffectiveMinWidth()
    {
        return Math.max(mMinWidth, mContentWidths.getMinimum());
    }

    /*
     * Returns the larger of the minimum width and the maximum content width.
     */
    final int getEffectiveMaxWidth()
    {
        return Math.max(mMinWidth, mContentWidths.getMaximum());
    }

    /*
     * Returns the minimum content width of this column.
     */
    final int getMinContentWidth()
    {
        return mContentWidths.getMinimum();
    }

    /*
     * Returns the maximum content width of this column.
     */
    final int getMaxContentWidth()
    {
        return mContentWidths.getMaximum();
    }

    /*
     * Returns the preferred content width of this column.
     */
    final int getPreferredContentWidth()
    {
        return mContentWidths.getPreferred();
    }

    private int mMinWidth;
    private int mFixedWidth;
    private ColumnSize mContentWidths;
    private int mMatchType;
}
