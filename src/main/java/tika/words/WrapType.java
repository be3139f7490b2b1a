package tika.words;

/**
 * 表示文档中浮动对象环绕类型的枚举。
 * 
 */
public final class WrapType
{
    /**
     * No text wrapping.
     */
    public static final int NONE = 3;

    /**
     * Inline - the object behaves like a character.
     */
    public static final int INLINE = 0;

    /**
     * Text is placed above and below the object.
     */
    public static final int TOP_BOTTOM = 1;

    /**
     * The text wraps around the bounding rectangle of the object.
     */
    public static final int SQUARE = 2;

    /**
     * The text wraps tightly around the boundary of the object.
     */
    public static final int TIGHT = 4;

    /**
     * Text is allowed to flow in and around the object.
     */
    public static final int THROUGH = 5;

    /**
     * Gets the number of values defined in this enumeration.
     */
    public static final int length = 6;

    /**
     * Constants only; no instances.
     */
    private WrapType()
    {
    }

    /**
     * NONE is 3, so numeric order differs from the declaration order. length 6 matches the values
     * 0 to 5.
     */
    public static String getName(int wrapType)
    {
        switch (wrapType)
        {
            case INLINE:
                return "INLINE";
            case TOP_BOTTOM:
                return "TOP_BOTTOM";
            case SQUARE:
                return "SQUARE";
            case NONE:
                return "NONE";
            case TIGHT:
                return "TIGHT";
            case THROUGH:
                return "THROUGH";
            default:
                return "Unknown WrapType value.";
        }
    }

    /**
     * Names here use mixed case, for example "TopBottom", and cannot be passed to fromName.
     */
    public static String toString(int wrapType)
    {
        switch (wrapType)
        {
            case INLINE:
                return "Inline";
            case TOP_BOTTOM:
                return "TopBottom";
            case SQUARE:
                return "Square";
            case NONE:
                return "None";
            case TIGHT:
                return "Tight";
            case THROUGH:
                return "Through";
            default:
                return "Unknown WrapType value.";
        }
    }

    /**
     * Case-sensitive match on getName output only. Null or any other text throws
     * IllegalArgumentException.
     */
    public static int fromName(String wrapTypeName)
    {
        if ("NONE".equals(wrapTypeName))
            return NONE;
        if ("INLINE".equals(wrapTypeName))
            return INLINE;
        if ("TOP_BOTTOM".equals(wrapTypeName))
            return TOP_BOTTOM;
        if ("SQUARE".equals(wrapTypeName))
            return SQUARE;
        if ("TIGHT".equals(wrapTypeName))
            return TIGHT;
        if ("THROUGH".equals(wrapTypeName))
            return THROUGH;
        else 
            throw new IllegalArgumentException("Unknown WrapType name.");
    }

    /**
     * Listed in declaration order with NONE first, not by numeric value. A new array is built on
     * each call.
     */
    public static int[] getValues()
    {
        return new int[]
        { NONE,
        INLINE,
        TOP_BOTTOM,
        SQUARE,
        TIGHT,
        THROUGH };
    }
}
