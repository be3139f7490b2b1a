/*
 * Defines int constants for line dash styles numbered 0 to 10, with DEFAULT as a second name for
 * SOLID's 0, and converts them to and from text. getName gives the constant name and toString a
 * mixed-case display name; both return a fixed message instead of throwing when a value is out of
 * range. fromName goes the other way and throws on any unknown name. getValues lists every
 * constant in declaration order.
 */
package com.drarorel.tika.asp.words;

public final class DashStyle
{
    public static final int SOLID = 0;
    public static final int SHORT_DASH = 1;
    public static final int SHORT_DOT = 2;
    public static final int SHORT_DASH_DOT = 3;
    public static final int SHORT_DASH_DOT_DOT = 4;
    public static final int DOT = 5;
    public static final int DASH = 6;
    public static final int LONG_DASH = 7;
    public static final int DASH_DOT = 8;
    public static final int LONG_DASH_DOT = 9;
    public static final int LONG_DASH_DOT_DOT = 10;
    /**
     * Shares 0 with SOLID, so once stored as an int the two cannot be told apart.
     */
    public static final int DEFAULT = 0;
    /**
     * Equals the twelve entries getValues returns, where 0 appears twice, rather than the eleven
     * distinct values.
     */
    public static final int length = 12;

    /**
     * Private because the class holds only static members and is never instantiated.
     */
    private DashStyle()
    {
    }

    public static String getName(int value)
    {
        switch (value)
        {
            // 0 stands for both SOLID and DEFAULT, so the returned text names both.
            case SOLID:
                return "SOLID | DEFAULT";
            case SHORT_DASH:
                return "SHORT_DASH";
            case SHORT_DOT:
                return "SHORT_DOT";
            case SHORT_DASH_DOT:
                return "SHORT_DASH_DOT";
            case SHORT_DASH_DOT_DOT:
                return "SHORT_DASH_DOT_DOT";
            case DOT:
                return "DOT";
            case DASH:
                return "DASH";
            case LONG_DASH:
                return "LONG_DASH";
            case DASH_DOT:
                return "DASH_DOT";
            case LONG_DASH_DOT:
                return "LONG_DASH_DOT";
            case LONG_DASH_DOT_DOT:
                return "LONG_DASH_DOT_DOT";
            // Covers negative values and anything above 10; for example getName(11) returns this
            // message and does not throw.
            default:
                return "Unknown DashStyle value.";
        }
    }

    public static String toString(int value)
    {
        switch (value)
        {
            case SOLID:
                return "Solid | Default";
            case SHORT_DASH:
                return "ShortDash";
            case SHORT_DOT:
                return "ShortDot";
            case SHORT_DASH_DOT:
                return "ShortDashDot";
            case SHORT_DASH_DOT_DOT:
                return "ShortDashDotDot";
            case DOT:
                return "Dot";
            case DASH:
                return "Dash";
            case LONG_DASH:
                return "LongDash";
            case DASH_DOT:
                return "DashDot";
            case LONG_DASH_DOT:
                return "LongDashDot";
            case LONG_DASH_DOT_DOT:
                return "LongDashDotDot";
            default:
                return "Unknown DashStyle value.";
        }
    }

    /**
     * Matching is exact and case-sensitive. "SOLID" and "DEFAULT" both give 0, while "dash", null,
     * or the combined text getName returns for 0 match no test and reach the throw.
     */
    public static int fromName(String name)
    {
        if ("SOLID".equals(name))
        {
            return SOLID;
        }
        if ("SHORT_DASH".equals(name))
        {
            return SHORT_DASH;
        }
        if ("SHORT_DOT".equals(name))
        {
            return SHORT_DOT;
        }
        if ("SHORT_DASH_DOT".equals(name))
        {
            return SHORT_DASH_DOT;
        }
        if ("SHORT_DASH_DOT_DOT".equals(name))
        {
            return SHORT_DASH_DOT_DOT;
        }
        if ("DOT".equals(name))
        {
            return DOT;
        }
        if ("DASH".equals(name))
        {
            return DASH;
        }
        if ("LONG_DASH".equals(name))
        {
            return LONG_DASH;
        }
        if ("DASH_DOT".equals(name))
        {
            return DASH_DOT;
        }
        if ("LONG_DASH_DOT".equals(name))
        {
            return LONG_DASH_DOT;
        }
        if ("LONG_DASH_DOT_DOT".equals(name))
        {
            return LONG_DASH_DOT_DOT;
        }
        if ("DEFAULT".equals(name))
        {
            return DEFAULT;
        }

        throw new IllegalArgumentException("Unknown DashStyle name.");
    }

    public static int[] getValues()
    {
        // A new array is built on each call, so a caller can change it without affecting other
        // callers; DEFAULT repeats SOLID's 0 as the last entry.
        return new int[]
                {
                        SOLID, SHORT_DASH, SHORT_DOT, SHORT_DASH_DOT, SHORT_DASH_DOT_DOT, DOT, DASH, LONG_DASH,
                        DASH_DOT, LONG_DASH_DOT, LONG_DASH_DOT_DOT, DEFAULT
                };
    }

}
