/*
 * Int constants for font pitch, with conversions between a value, its constant name and a display
 * string.
 */
package com.drarorel.tika.asp.words;

/**
 * FontPitch class.
 */
public final class FontPitch
{
    private FontPitch()
    {
    }

    public static final int DEFAULT = 0;
    public static final int FIXED = 1;
    public static final int VARIABLE = 2;

    /**
     * Counts the constants, whose values run from 0 to length - 1.
     */
    public static final int length = 3;

    public static String getName(int value)
    {
        switch (value)
        {
            case DEFAULT:
                return "DEFAULT";

            case FIXED:
                return "FIXED";

            case VARIABLE:
                return "VARIABLE";

            default:
                // Unknown values return a message string instead of throwing, unlike fromName.
                return "Unknown FontPitch value.";
        }
    }

    public static String toString(int value)
    {
        switch (value)
        {
            case DEFAULT:
                return "Default";

            case FIXED:
                return "Fixed";

            case VARIABLE:
                return "Variable";

            default:
                return "Unknown FontPitch value.";
        }
    }

    /**
     * Matching is exact and case-sensitive on the constant names; display strings such as "Fixed",
     * and null, both throw.
     */
    public static int fromName(String name)
    {
        if ("DEFAULT".equals(name))
        {
            return DEFAULT;
        }
        if ("FIXED".equals(name))
        {
            return FIXED;
        }
        if ("VARIABLE".equals(name))
        {
            return VARIABLE;
        }
        throw new IllegalArgumentException("Unknown FontPitch name.");
    }

    public static int[] getValues()
    {
        // A new array is built on each call, so callers may change it.
        return new int[]{
                DEFAULT,
                FIXED,
                VARIABLE
        };
    }
}
