/*
 * Defines the tab leader codes, numbered 0 to 5 without gaps, with conversions between code,
 * upper-case name and display string. TabStop keeps one of these per stop, and its one-argument
 * constructor and TabStopCollection.collapse both use NONE. TabStop.equals and hashCode compare
 * the raw code.
 */
package com.drarorel.tika.asp.words;

public final class TabLeader {
    private TabLeader() {}    

    public final static int NONE       = 0;
    public final static int DOTS       = 1;
    public final static int DASHES     = 2;
    public final static int LINE       = 3;
    public final static int HEAVY      = 4;
    public final static int MIDDLE_DOT = 5;

    /**
     * Returns a new array per call in code order, so index and code coincide here; length must
     * match the array size if a constant is added.
     */
    public static int[] getValues()
    {
        int[] values =
          { NONE,  DOTS,  DASHES,  LINE,  HEAVY,  MIDDLE_DOT };
        return values;
    }

    public final static int length = 6;

    public static String getName(int value)
    {
        switch (value)
        {
            case NONE:
                return "NONE";
            case DOTS:
                return "DOTS";
            case DASHES:
                return "DASHES";
            case LINE:
                return "LINE";
            case HEAVY:
                return "HEAVY";
            case MIDDLE_DOT:
                return "MIDDLE_DOT";
            default:
                return "Unknown TabLeader value.";
        }
    }

    /**
     * Gives the mixed-case form, so MIDDLE_DOT becomes "MiddleDot"; unknown codes get a message
     * string rather than an exception.
     */
    public static String toString(int value)
    {
        switch (value)
        {
            case NONE:
                return "None";
            case DOTS:
                return "Dots";
            case DASHES:
                return "Dashes";
            case LINE:
                return "Line";
            case HEAVY:
                return "Heavy";
            case MIDDLE_DOT:
                return "MiddleDot";
            default:
                return "Unknown TabLeader value.";
        }
    }

    public static int fromName(String name)
    {
        if ("NONE".equals(name))
            return NONE;
        if ("DOTS".equals(name))
            return DOTS;
        if ("DASHES".equals(name))
            return DASHES;
        if ("LINE".equals(name))
            return LINE;
        if ("HEAVY".equals(name))
            return HEAVY;
        if ("MIDDLE_DOT".equals(name))
            return MIDDLE_DOT;
        throw new IllegalArgumentException("Unknown TabLeader name.");
    }
}
