/*
 * Defines the tab stop alignment codes as int constants, with conversions between code, constant
 * name and display string. TabStop stores one of these codes, and TabStopCollection skips BAR
 * stops when searching with after and before. A stop holding CLEAR is reported by TabStop.isClear
 * and dropped by removeClearTabs.
 */
package com.drarorel.tika.asp.words;

public final class TabAlignment {
    private TabAlignment() {}    

    public final static int LEFT     = 0;
    public final static int CENTER   = 1;
    public final static int RIGHT    = 2;
    public final static int DECIMAL  = 3;
    public final static int BAR      = 4;
    /**
     * No constant uses 5, so codes are not array indexes: getName(5) returns the unknown message,
     * and LIST sits at index 5 of getValues.
     */
    public final static int LIST     = 6;
    public final static int CLEAR    = 7;

    public static int[] getValues()
    {
        int[] values =
          { LEFT,  CENTER,  RIGHT,  DECIMAL,  BAR,  LIST,  CLEAR };
        return values;
    }

    /**
     * Counts the seven constants, not the highest code plus one, which would be 8.
     */
    public final static int length = 7;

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
            case DECIMAL:
                return "DECIMAL";
            case BAR:
                return "BAR";
            case LIST:
                return "LIST";
            case CLEAR:
                return "CLEAR";
            default:
                return "Unknown TabAlignment value.";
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
            case DECIMAL:
                return "Decimal";
            case BAR:
                return "Bar";
            case LIST:
                return "List";
            case CLEAR:
                return "Clear";
            default:
                return "Unknown TabAlignment value.";
        }
    }

    /**
     * Only the upper-case names from getName match; the mixed-case toString form or null throws.
     */
    public static int fromName(String name)
    {
        if ("LEFT".equals(name))
            return LEFT;
        if ("CENTER".equals(name))
            return CENTER;
        if ("RIGHT".equals(name))
            return RIGHT;
        if ("DECIMAL".equals(name))
            return DECIMAL;
        if ("BAR".equals(name))
            return BAR;
        if ("LIST".equals(name))
            return LIST;
        if ("CLEAR".equals(name))
            return CLEAR;
        throw new IllegalArgumentException("Unknown TabAlignment name.");
    }
}
