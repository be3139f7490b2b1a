package com.drarorel.tika.asp.words;

/**
 * Represents direction in which a glyph should be rendered.
 */
public final class Direction
{
    /**
     * Use the default - as set by the language.
     */
    public static final int DEFAULT = 0;
    /**
     * From left to right.
     */
    public static final int LTR = 0;
    /**
     * From right to left.
     */
    public static final int RTL = 1;
    /**
     * From top to bottom.
     */
    public static final int TTB = 2;
    /**
     * From bottom to top.
     */
    public static final int BTT = 3;

    /**
     * The number of constant values supported by the Direction enum.
     */
    public static final int length = 5;

    /**
     * Returns the string representation of Direction
     */
    public static String getName(int direction)
        {
        // DEFAULT and LTR share the value 0, so one case covers both and the returned name joins
        // them.
        switch (direction)
        {
            case Direction.DEFAULT:
                return "DEFAULT | LTR";
            case Direction.RTL:
                return "RTL";
            case Direction.TTB:
                return "TTB";
            case Direction.BTT:
                return "BTT";
        }
            
        // Values outside 0 to 3 get this text instead of an exception.
        return "Unknown Direction value.";
    }
    /**
       * Returns the string representation of Direction
       */
    public static String toString(int direction)
        {
        switch (direction)
        {
            case Direction.DEFAULT:
                return "Default | LTR";
            case Direction.RTL:
                return "RTL";
            case Direction.TTB:
                return "TTB";
            case Direction.BTT:
                return "BTT";
        }

        return "Unknown Direction value.";
    }
    /**
     * Returns enum value from its string representation
     */
    public static int fromName(String directionName)
    {
        // Both "DEFAULT" and "LTR" give 0. Matching is exact and case-sensitive, and null falls
        // through to the exception.
        if ("DEFAULT".equals(directionName))
            return Direction.DEFAULT;
        if ("LTR".equals(directionName))
            return Direction.LTR;
        if ("RTL".equals(directionName))
            return Direction.RTL;
        if ("TTB".equals(directionName))
            return Direction.TTB;
        if ("BTT".equals(directionName))
            return Direction.BTT;

        throw new IllegalArgumentException("Unknown Direction name.");
     }

    /**
     * Returns the values of all enumeration values.
     */
    public static int[] getValues()
    {
        // Holds five entries with 0 listed twice, which matches length even though only four
        // distinct values exist.
        return new int[] {  DEFAULT, LTR, RTL, TTB, BTT};
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private Direction()
    {
        // not called
    }
}
