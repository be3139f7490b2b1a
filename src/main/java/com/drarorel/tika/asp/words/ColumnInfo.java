package com.drarorel.tika.asp.words;

/**
 * Represents measurements for single column.
 */
final class ColumnInfo {
    private ColumnInfo() {
        // New columns default to match type 2, which makes auto columns matching in isMatchingCell
        // until changed.
        this.matchType = 2;
    }

    static ColumnInfo create() {
        return new ColumnInfo();
    }

    final void applyPreferredWidth(int mode, PreferredWidth preferredWidth, ColumnSize columnSize) {
        // Only mode 1 records content and width hints; any other mode leaves the column untouched.
        if (mode != 1) {
            return;
        }

        contentWidths.merge(columnSize);

        // Point and percent widths only grow: each takes the larger of its current value and the
        // new hint.
        if (preferredWidth.isPoints())
            setPointWidth(Math.max(pointWidth, preferredWidth.getPointsValue()));
        else if (preferredWidth.isPercent())
            setPercentWidth(Math.max(percentWidth, preferredWidth.getRawValue()));
        else {
            preferredWidth.isAuto();
            // An auto hint widens the point width only when one is already set, so an auto column
            // stays auto.
            if (hasPointWidth())
                setPointWidth(Math.max(pointWidth, columnSize.getPreferredContentWidth()));
        }
    }

    final ColumnSize getContentWidths() {
        return contentWidths;
    }

    final int getMatchType() {
        return matchType;
    }

    final void setMatchType(int value) {
        matchType = value;
    }

    final boolean isMatchingCell(boolean enableExtraWhiteSpaceWorkaround) {
        if (!isAuto())
            return false;

        // Columns with a noticeable minimum content width are never matched.
        if (contentWidths.getMinContentWidth() > 5)
            return false;

        // Type 1 matches only with the workaround flag, 2 always, 0 never; other values throw.
        switch (matchType) {
            case 1:
                return enableExtraWhiteSpaceWorkaround;

            case 2:
                return true;

            case 0:
                return false;

            default:
                throw new IllegalStateException("Unexpected cell match type value.");
        }
    }

    /**
     * Specific width, used as hint for column cell widths.
     */
    final int getPointWidth() {
        return pointWidth;
    }

    final void setPointWidth(int value) {
        // Zero is accepted and means no point width; see isAuto.
        if ((value < 0))
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

        this.pointWidth = value;
    }

    /**
     * Specific width in percent, used as hint for column cell widths.
     */
    final int getPercentWidth() {
        return percentWidth;
    }

    final void setPercentWidth(int value) {
        if ((value < 0))
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

        this.percentWidth = value;
    }

    /**
     * Gets value indicating whether the column is auto sized.
     */
    final boolean isAuto() {
        return (!hasPointWidth() && !hasPercentWidth());
    }

    /**
     * Gets value indicating whether the column has percent width.
     */
    final boolean hasPercentWidth() {
        return percentWidth > 0;
    }

    final boolean hasPointWidth() {
        return pointWidth > 0;
    }

    /**
     * Gets minimum width computed as maximum of specific point width and minimum content with.
     */
    final int getMinimumWidth() {
        // For example, point width 300 with minimum content 450 gives 450.
        return Math.max(pointWidth, contentWidths.getMinContentWidth());
    }

    /**
     * Gets maximum width computed as maximum of specific point width and maximum content with.
     */
    final int getMaximumWidth() {
        return Math.max(pointWidth, contentWidths.getMaxContentWidth());
    }

    /**
     * Gets minimum content width.
     */
    final int getMinContentWidth() {
        return contentWidths.getMinContentWidth();
    }

    /**
     * Gets maximum content width.
     */
    final int getMaxContentWidth() {
        return contentWidths.getMaxContentWidth();
    }

    /**
     * Gets preferred content width.
     */
    final int getPreferredContentWidth() {
        return contentWidths.getPreferredContentWidth();
    }

    private ColumnSize contentWidths = new ColumnSize();
    private int pointWidth;
    private int percentWidth;
    private int matchType;
}
