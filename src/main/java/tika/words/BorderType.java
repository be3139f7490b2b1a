package tika.words;

/**
 Specifies all possible types of borders.*/
public final class BorderType
{
    /// <summary>
    /// Specifies no border.
    /// </summary>
    public final static int NONE = -1;
    /// <summary>
    /// Specifies the bottom border.
    /// </summary>
    public final static int BOTTOM = 0;
    /// <summary>
    /// Specifies the left border.
    /// </summary>
    public final static int LEFT = 1;
    /// <summary>
    /// Specifies the right border.
    /// </summary>
    public final static int RIGHT = 2;
    /// <summary>
    /// Specifies the top border.
    /// </summary>
    public final static int TOP = 3;
    /// <summary>
    /// The horizontal middle border in a table.
    /// </summary>
    public final static int HORIZONTAL = 4;
    /// <summary>
    /// The vertical middle border of a table.
    /// </summary>
    public final static int VERTICAL = 5;
    /// <summary>
    /// Specifies a diagonal border from the top left to bottom right.
    /// </summary>
    public final static int DIAGONAL_DOWN = 6;
    /// <summary>
    /// Specifies a diagonal border from the bottom left to top right.
    /// </summary>
    public final static int DIAGONAL_UP = 7;

    /**
     * Counts all nine constants including NONE. The values run from -1 to 7, so they cannot be
     * used directly as zero-based indices.
     */
    public final static int length = 9;

    private BorderType()
    {
    }

    /**
     * Returns the constant's identifier. toString returns the mixed-case display form.
     */
    public static String getName(int value)
    {
        switch (value)
        {
        case NONE: return "NONE";
        case BOTTOM: return "BOTTOM";
        case LEFT: return "LEFT";
        case RIGHT: return "RIGHT";
        case TOP: return "TOP";
        case HORIZONTAL: return "HORIZONTAL";
        case VERTICAL: return "VERTICAL";
        case DIAGONAL_DOWN: return "DIAGONAL_DOWN";
        case DIAGONAL_UP: return "DIAGONAL_UP";
        default: return "Unknown BorderType value.";
        }
    }

    public static String toString(int value)
    {
        switch (value)
        {
        case NONE: return "None";
        case BOTTOM: return "Bottom";
        case LEFT: return "Left";
        case RIGHT: return "Right";
        case TOP: return "Top";
        case HORIZONTAL: return "Horizontal";
        case VERTICAL: return "Vertical";
        case DIAGONAL_DOWN: return "DiagonalDown";
        case DIAGONAL_UP: return "DiagonalUp";
        default: return "Unknown BorderType value.";
        }
    }

    /**
     * Accepts only the exact uppercase identifiers. Display names like "DiagonalDown", other
     * casing and null all throw IllegalArgumentException.
     */
    public static int fromName(String name)
    {
        if ("NONE".equals(name)) return NONE;
        if ("BOTTOM".equals(name)) return BOTTOM;
        if ("LEFT".equals(name)) return LEFT;
        if ("RIGHT".equals(name)) return RIGHT;
        if ("TOP".equals(name)) return TOP;
        if ("HORIZONTAL".equals(name)) return HORIZONTAL;
        if ("VERTICAL".equals(name)) return VERTICAL;
        if ("DIAGONAL_DOWN".equals(name)) return DIAGONAL_DOWN;
        if ("DIAGONAL_UP".equals(name)) return DIAGONAL_UP;
        throw new IllegalArgumentException("Unknown BorderType name.");
    }

    public static int[] getValues()
    {
        // A new array is built on every call, so callers may modify it freely.
        return new int[] { NONE, BOTTOM, LEFT, RIGHT, TOP, HORIZONTAL, VERTICAL, DIAGONAL_DOWN, DIAGONAL_UP };
    }
}
