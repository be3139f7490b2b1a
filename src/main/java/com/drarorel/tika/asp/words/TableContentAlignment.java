/*
 * Defines the horizontal content alignment codes for tables, AUTO through RIGHT as 0 to 3, with
 * conversions between code, upper-case name and display string. AUTO takes code 0, which puts
 * LEFT, CENTER and RIGHT one above their TableAlignment values.
 */
package com.drarorel.tika.asp.words;

/**
 * Specifies the horizontal alignment of table content.
 */
public final class TableContentAlignment {
    private TableContentAlignment() {}    

    /** The table is being automatically aligned. */
    public final static int AUTO   = 0;
    /** The table is being aligned to the left. */
    public final static int LEFT   = 1;
    /** The table is being centered. */
    public final static int CENTER = 2;
    /** The table is being aligned to the right. */
    public final static int RIGHT  = 3;

    public static int[] getValues()
    {
        // Lists codes in ascending order, so each code equals its index and length equals the
        // array size, 4.
        int[] values =
          { AUTO,  LEFT,  CENTER,  RIGHT };
        return values;
    }

    public final static int length = 4;

    /**
     * An int outside 0 to 3 returns the fixed message text rather than throwing, unlike fromName.
     */
    public static String getName(int value)
    {
        switch (value)
        {
            case AUTO:
                return "AUTO";
            case LEFT:
                return "LEFT";
            case CENTER:
                return "CENTER";
            case RIGHT:
                return "RIGHT";
            default:
                return "Unknown TableContentAlignment value.";
        }
    }

    public static String toString(int value)
    {
        switch (value)
        {
            case AUTO:
                return "Auto";
            case LEFT:
                return "Left";
            case CENTER:
                return "Center";
            case RIGHT:
                return "Right";
            default:
                return "Unknown TableContentAlignment value.";
        }
    }

    /**
     * Comparison is exact and case-sensitive, so "Auto" or null throws.
     */
    public static int fromName(String name)
    {
        if ("AUTO".equals(name))
            return AUTO;
        if ("LEFT".equals(name))
            return LEFT;
        if ("CENTER".equals(name))
            return CENTER;
        if ("RIGHT".equals(name))
            return RIGHT;
        throw new IllegalArgumentException("Unknown TableContentAlignment name.");
    }
}
