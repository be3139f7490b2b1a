/*
 * Keeps one Border per side and answers queries across the four. Sides are filled through
 * setBorder, where four numeric keys map to each side. They are read back by side name through
 * getBorder, in a fixed order through getFirstBorder, or in aggregate for shadow extent and
 * distance uniformity. The static isBorderEmpty and isBorderVisible tests are also used by callers
 * outside the class to decide whether a side counts.
 */
package tika.words;

/**
 * Holder for the four border sides.
 * */
final class BorderGroup
{

    /**
     * Sets one side's border for a property key.
     * */
    final boolean setBorder(int propType, Object value)
    {
        // Any key outside the sixteen listed returns false and leaves every side unchanged. A
        // non-null value that is not a Border fails the cast.
        switch (propType)
        {
            case 3110:
            case 4106:
            case 2130:
            case 1350:
                top = (Border)value;
                break;
            case 3120:
            case 4107:
            case 2140:
            case 1360:
                left = (Border)value;
                break;
            case 3130:
            case 4108:
            case 2150:
            case 1370:
                bottom = (Border)value;
                break;
            case 3140:
            case 4109:
            case 2160:
            case 1380:
                right = (Border)value;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Finds max shadow depth for a multi-sided visible border.
     * */
	final float getMaxShadowWidth()
	{
		// The result starts at -Float.MAX_VALUE, so that value is returned when no side is both
		// visible and shadowed. For example, a shadowed top with extent 2.0 and a shadowed right
		// with extent 3.5 give 3.5.
		float shadowWidth = -Float.MAX_VALUE;
		if (isBorderVisible(top) && top.getShadow())
		{
			shadowWidth = Math.max(shadowWidth, top.getLineExtent());
		}
		if (isBorderVisible(left) && left.getShadow())
		{
			shadowWidth = Math.max(shadowWidth, left.getLineExtent());
		}
		if (isBorderVisible(bottom) && bottom.getShadow())
		{
			shadowWidth = Math.max(shadowWidth, bottom.getLineExtent());
		}
		if (isBorderVisible(right) && right.getShadow())
		{
			shadowWidth = Math.max(shadowWidth, right.getLineExtent());
		}
		return shadowWidth;
	}

    /**
     * Checks whether the border is visible.
     * */
	static boolean isBorderVisible(Border val)
	{
		return !isBorderEmpty(val) && val.isVisible();
	}

    /**
     * Helper method checking for empty border attribute.
     * */
	static boolean isBorderEmpty(Border val)
	{
		// Null, the shared default border and an inherited border all count as empty.
		// isBorderVisible rejects these before it calls isVisible, so a null is never
		// dereferenced.
		return val == null 
				|| val.equals(Border.defaultBorder)
				|| val.isInherited();
	}

    final Border getBorder(String side)
    {
        // The case numbers follow the order of SIDE_NAMES, so reordering that table changes which
        // field each name returns. Any name not in the table throws.
        switch (SIDE_NAMES.indexOf(side))
        {
            case 0: // top
                return top;
            case 1: // left
                return left;
            case 2: // bottom
                return bottom;
            case 3: // right
                return right;
            default:
                throw new IllegalStateException(
                    tika.words.internal.MessageFormatter.format("Unexpected side value '{0}'", side));
        }
    }

    /**
     * Checks whether multi-sided borders have uniform weight.
     * */
    final boolean hasUniformWidths()
    {
        // Compares getDistanceRaw pairwise along top, left, bottom and right. Equality is
        // transitive, so three checks mean all four match. A null side counts as 0, so four null
        // sides are uniform.
        return hasSameWidth(top, left)
            && hasSameWidth(left, bottom)
            && hasSameWidth(bottom, right);
    }

    /**
     * Helper method to check single-sided borders for the same weight.
     * */
    private static boolean hasSameWidth(Border a, Border b)
    {
        return (a == null ? 0 : a.getDistanceRaw()) == (b == null ? 0 : b.getDistanceRaw());
    }

    /**
     * Returns the first non-null border side.
     * */
    final Border getFirstBorder()
    {
        // Returns null when no side is set.
        if (top != null)
        {
            return top;
        }
        if (left != null)
        {
            return left;
        }
        if (bottom != null)
        {
            return bottom;
        }
        if (right != null)
        {
            return right;
        }
        return null;
    }

    private static final tika.words.internal.KeywordTable SIDE_NAMES = new tika.words.internal.KeywordTable("top", "left", "bottom", "right");

    private Border top;
    private Border left;
    private Border bottom;
    private Border right;
}
