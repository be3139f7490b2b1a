package com.drarorel.tika.asp.words;

/// <summary>
/// Specifies border type.
/// </summary>
public final class BorderType
{
    /**
     * Constants-only holder: no instances are made, and the int values are used directly.
     */
    private BorderType()
    {}

    /// <summary>
    /// Specifies the value is unknown or not applied.
    /// </summary>
    public static final int NONE = -1;

    /// <summary>
    /// Specifies a bottom border.
    /// </summary>
    public static final int BOTTOM = 0;
    /// <summary>
    /// Specifies a left border.
    /// </summary>
    public static final int LEFT = 1;
    /// <summary>
    /// Specifies a right border.
    /// </summary>
    public static final int RIGHT = 2;
    /// <summary>
    /// Specifies a top border.
    /// </summary>
    public static final int TOP = 3;
    /// <summary>
    /// Specifies a horizontal inside border.
    /// </summary>
    public static final int HORIZONTAL = 4;
    /// <summary>
    /// Specifies a vertical inside border.
    /// </summary>
    public static final int VERTICAL = 5;
    /// <summary>
    /// Specifies a diagonal border going from top left to bottom right.
    /// </summary>
    public static final int DIAGONAL_DOWN = 6;
    /// <summary>
    /// Specifies a diagonal border going from bottom left to top right.
    /// </summary>
    public static final int DIAGONAL_UP = 7;

    /// <summary>
    /// Get a string which represents a member.
    /// </summary>
    public static String getName(int borderType)
    {
        // Returns the upper-case constant name that fromName accepts. toString returns the
        // mixed-case form, which fromName does not accept.
        switch (borderType)
        {
            case BOTTOM:
                return "BOTTOM";
            case LEFT:
                return "LEFT";
            case RIGHT:
                return "RIGHT";
            case TOP:
                return "TOP";
            case HORIZONTAL:
                return "HORIZONTAL";
            case VERTICAL:
                return "VERTICAL";
            case DIAGONAL_DOWN:
                return "DIAGONAL_DOWN";
            case DIAGONAL_UP:
                return "DIAGONAL_UP";
            case NONE:
                return "NONE";
        }

        // Unknown values return this message rather than throwing, unlike fromName.
        return "Unknown BorderType value.";
    }

    /// <summary>
    /// Get a string which represents a member.
    /// </summary>
    public static String toString(int borderType)
    {
        switch (borderType)
        {
            case BOTTOM:
                return "Bottom";
            case LEFT:
                return "Left";
            case RIGHT:
                return "Right";
            case TOP:
                return "Top";
            case HORIZONTAL:
                return "Horizontal";
            case VERTICAL:
                return "Vertical";
            case DIAGONAL_DOWN:
                return "DiagonalDown";
            case DIAGONAL_UP:
                return "DiagonalUp";
            case NONE:
                return "None";
        }

        return "Unknown BorderType value.";
    }

    /// <summary>
    /// Get value from string.
    /// </summary>
    public static int fromName(String borderTypeName)
    {
        // Matching is exact and case-sensitive, so null or any other text reaches the exception
        // below.
        if ("BOTTOM".equals(borderTypeName))
            return BOTTOM;
        if ("LEFT".equals(borderTypeName))
            return LEFT;
        if ("RIGHT".equals(borderTypeName))
            return RIGHT;
        if ("TOP".equals(borderTypeName))
            return TOP;
        if ("HORIZONTAL".equals(borderTypeName))
            return HORIZONTAL;
        if ("VERTICAL".equals(borderTypeName))
            return VERTICAL;
        if ("DIAGONAL_DOWN".equals(borderTypeName))
            return DIAGONAL_DOWN;
        if ("DIAGONAL_UP".equals(borderTypeName))
            return DIAGONAL_UP;
        if ("NONE".equals(borderTypeName))
            return NONE;

        throw new IllegalArgumentException("Unknown BorderType name.");
    }

    /// <summary>
    /// Number of elements in this enum.
    /// </summary>
    public static final int length = 9;

    /// <summary>
    /// Get values of this enum.
    /// </summary>
    public static int[] getValues()
    {
        // NONE comes first, so each value sits at index value + 1, e.g. TOP (3) at index 4. The
        // array size must stay equal to length.
        int[] array = new int[9];

        {
            array[0] = NONE;
            array[1] = BOTTOM;
            array[2] = LEFT;
            array[3] = RIGHT;
            array[4] = TOP;
            array[5] = HORIZONTAL;
            array[6] = VERTICAL;
            array[7] = DIAGONAL_DOWN;
            array[8] = DIAGONAL_UP;
        }

        return array;
    }
}
