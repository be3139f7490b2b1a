package tika.words;

/**
 * 表示文字环绕浮动对象时所环绕一侧的枚举。
 * 
 */
public final class WrapSide
{
    /**
     * Wrap text on both sides of a floating object.
     */
    public static final int BOTH = 0;

    /**
     * Wrap text on the left of a floating object.
     */
    public static final int LEFT = 1;

    /**
     * Wrap text on the right of a floating object.
     */
    public static final int RIGHT = 2;

    /**
     * Wrap text only on the side that has the largest gap between the floating object
     * and the margin.
     */
    public static final int LARGEST = 3;

    /**
     * Default value, same as BOTH.
     */
    public static final int DEFAULT = 0;

    /**
     *  Gets the number of values defined in this enumeration.
     */
    public static final int length = 5;

    /**
     * Constants only; no instances.
     */
    private WrapSide()
    {
    }

    /**
     * DEFAULT shares 0 with BOTH, so one name covers both. Unknown values return a message rather
     * than throw.
     */
    public static String getName(int wrapSide)
    {
        switch (wrapSide)
        {
            case BOTH:
                return "BOTH | DEFAULT";
            case LEFT:
                return "LEFT";
            case RIGHT:
                return "RIGHT";
            case LARGEST:
                return "LARGEST";
            default:
                return "Unknown WrapSide value.";
        }
    }

    public static String toString(int wrapSide)
    {
        switch (wrapSide)
        {
            case BOTH:
                return "Both | Default";
            case LEFT:
                return "Left";
            case RIGHT:
                return "Right";
            case LARGEST:
                return "Largest";
            default:
                return "Unknown WrapSide value.";
        }
    }

    /**
     * Case-sensitive and uppercase only. The combined "BOTH | DEFAULT" from getName is not
     * accepted and throws.
     */
    public static int fromName(String wrapSideName)
    {
        if ("BOTH".equals(wrapSideName))
            return BOTH;
        if ("LEFT".equals(wrapSideName))
            return LEFT;
        if ("RIGHT".equals(wrapSideName))
            return RIGHT;
        if ("LARGEST".equals(wrapSideName))
            return LARGEST;
        if ("DEFAULT".equals(wrapSideName))
            return DEFAULT;
        else 
            throw new IllegalArgumentException("Unknown WrapSide name.");
    }

    /**
     * Holds five entries but only four distinct values, since DEFAULT repeats 0. A new array is
     * built on each call.
     */
    public static int[] getValues()
    {
        return new int[]
        { BOTH,
        LEFT,
        RIGHT,
        LARGEST,
        DEFAULT };
    }
}
