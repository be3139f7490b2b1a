/*
 * Defines three table alignment codes, LEFT 0, CENTER 1 and RIGHT 2, with conversions between
 * code, upper-case name and display string. The numbering differs from TableContentAlignment,
 * where LEFT is 1, so a code from one class cannot be passed to the other's methods unchanged.
 */
package com.drarorel.tika.asp.words;

public final class TableAlignment {
    private TableAlignment() {}    

    public final static int LEFT   = 0;
    public final static int CENTER = 1;
    public final static int RIGHT  = 2;

    public static int[] getValues()
    {
        int[] values =
          { LEFT,  CENTER,  RIGHT };
        return values;
    }

    public final static int length = 3;

    public static String getName(int value)
    {
        switch (value)
        {
            case LEFT:
                return "LEFT";
            case CENTER:
                return "CENTER";
            case RIGHT:
                return "RIGHT";
            default:
                return "Unknown TableAlignment value.";
        }
    }

    public static String toString(int value)
    {
        switch (value)
        {
            case LEFT:
                return "Left";
            case CENTER:
                return "Center";
            case RIGHT:
                return "Right";
            default:
                return "Unknown TableAlignment value.";
        }
    }

    /**
     * Throws IllegalArgumentException for any other text, including null and the "Left" form from
     * toString.
     */
    public static int fromName(String name)
    {
        if ("LEFT".equals(name))
            return LEFT;
        if ("CENTER".equals(name))
            return CENTER;
        if ("RIGHT".equals(name))
            return RIGHT;
        throw new IllegalArgumentException("Unknown TableAlignment name.");
    }
}
