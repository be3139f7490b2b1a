/*
 * Holds the four sides of a border set and answers questions across them: a handle-based setter,
 * lookup by side name, the first non-null side, the widest shadowed line and whether all sides
 * share one distance. The sides are plain fields with no defaults, so every reader treats null as
 * an absent side. isRenderable and isNoneOrInherited are the shared filters, and they also drop
 * default and inherited borders.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * The order top, left, bottom, right holds throughout: in the setter's case groups, in sideNames
 * and in getFirstBorder's priority.
 */
final class BorderSides
{
    /**
     * Four handle codes select each side. Any other handle leaves all sides unchanged and returns
     * false. The value is cast to Border, so null clears the side and a non-Border throws.
     */
    final boolean setBorder(int handle, Object value)
    {
        // Each case group maps four handles to one side. The boolean tells the caller whether the
        // handle belonged to this object; nothing is checked beyond the cast.
        switch (handle)
        {
            case 1350:
            case 2130:
            case 3110:
            case 4106:
                this.topBorder = (Border)value;
                return true;
            case 1360:
            case 2140:
            case 3120:
            case 4107:
                this.leftBorder = (Border)value;
                return true;
            case 1370:
            case 2150:
            case 3130:
            case 4108:
                this.bottomBorder = (Border)value;
                return true;
            case 1380:
            case 2160:
            case 3140:
            case 4109:
                this.rightBorder = (Border)value;
                return true;
        }
        
        return false;
    }

    final float getMaxShadowWidth()
    {
        // Starts at -Float.MAX_VALUE, so when no renderable side has a shadow the result is that
        // value, not 0.
        float maxWidth = -3.4028235E+38F;

        // Only shadowed sides count. With top at 1.5 pt and shadowed, and left at 3 pt without a
        // shadow, the result is 1.5.
        if (isRenderable(this.topBorder) && this.topBorder.getShadow())
            maxWidth = Math.max(maxWidth, this.topBorder.getLineThicknessPt());

        if (isRenderable(this.leftBorder) && this.leftBorder.getShadow())
            maxWidth = Math.max(maxWidth, this.leftBorder.getLineThicknessPt());

        if (isRenderable(this.bottomBorder) && this.bottomBorder.getShadow())
            maxWidth = Math.max(maxWidth, this.bottomBorder.getLineThicknessPt());

        if (isRenderable(this.rightBorder) && this.rightBorder.getShadow())
            maxWidth = Math.max(maxWidth, this.rightBorder.getLineThicknessPt());

        return maxWidth;
    }

    /**
     * Null, default-equal and inherited borders never render, even when visible.
     */
    static boolean isRenderable(Border border) { return !isNoneOrInherited(border) && border.isVisible(); }

    /**
     * Null is tested first, so equals and isInherited never run on null. A border equal to
     * Border.defaultBorder counts as none.
     */
    static boolean isNoneOrInherited(Border border) { return border == null || border.equals(Border.defaultBorder) || border.isInherited(); }

    /**
     * Only reads the fields. A side that setBorder never assigned comes back as null.
     */
    final Border getBorder(String side)
    {
        // The index follows the order in sideNames. Any name other than those four reaches the
        // exception.
        switch (sideNames.indexOf(side))
        {
            case 0:
                return this.topBorder;
            case 1:
                return this.leftBorder;
            case 2:
                return this.bottomBorder;
            case 3:
                return this.rightBorder;
        }

        throw new IllegalStateException(MessageFormatter.format("Unexpected side value '{0}'", side));
    }

    /**
     * Example: top 4, left 4 and bottom null. The second check compares 4 with 0 and fails, so the
     * result is false whatever right holds.
     */
    final boolean hasUniformWidth()
    {
        // Compares raw distance, not line width. The three pairwise checks along the chain make
        // all four sides equal. A null side counts as 0, so it matches a side whose distance is 0.
        return (sameWidth(this.topBorder, this.leftBorder))
                 && (sameWidth(this.leftBorder, this.bottomBorder))
                 && (sameWidth(this.bottomBorder, this.rightBorder));
    }

    private static boolean sameWidth(Border border1, Border border2)
    {
        int lhs = border1 == null ? 0 : border1.getRawDistance();
        int rhs = border2 == null ? 0 : border2.getRawDistance();

        return lhs == rhs;
    }

    final Border getFirstBorder()
    {
        // Priority is top, left, bottom, right. The result is null only when all four sides are
        // null.
        if (this.topBorder != null)
            return this.topBorder;

        if (this.leftBorder != null)
            return this.leftBorder;

        if (this.bottomBorder != null)
            return this.bottomBorder;

        return this.rightBorder != null ? this.rightBorder : null;
    }

    /**
     * Null until setBorder assigns them; nothing else in the class writes them.
     */
    private Border topBorder;
    private Border leftBorder;
    private Border bottomBorder;
    private Border rightBorder;

    /**
     * indexOf yields 0 to 3 in this order, and getBorder maps those indexes to the four fields.
     */
    private static final KeywordTable sideNames = new KeywordTable("top", "left", "bottom", "right");
}
