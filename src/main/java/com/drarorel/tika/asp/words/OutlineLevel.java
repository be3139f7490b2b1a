/*
 * Represents paragraph outline levels as plain int constants, with nine heading levels at 0 to 8
 * and body text at 9, and converts between those ints and two text forms. getName yields the
 * constant's own name, toString a CamelCase form, and fromName accepts only the constant names.
 * Unknown ints become a fixed message string rather than an exception, while unknown names throw.
 */
package com.drarorel.tika.asp.words;

/**
 Specifies a paragraphs outline level.
 */
public final class OutlineLevel
{
    /**
     * Values are zero-based, so heading level n is stored as n - 1; LEVEL_3 is 2.
     */
    public static final int LEVEL_1 = 0;
    public static final int LEVEL_2 = 1;
    public static final int LEVEL_3 = 2;
    public static final int LEVEL_4 = 3;
    public static final int LEVEL_5 = 4;
    public static final int LEVEL_6 = 5;
    public static final int LEVEL_7 = 6;
    public static final int LEVEL_8 = 7;
    public static final int LEVEL_9 = 8;
    /**
     * Body text follows the last heading level, so 0 to 9 form one unbroken range.
     */
    public static final int BODY_TEXT = 9;
    /**
     * Counts the constants, matching the ten entries getValues returns.
     */
    public static final int length = 10;

    private OutlineLevel() { }

    /**
     Returns the name of the enum field that has the specified value.
     */
    public static String getName(final int outlineLevel)
    {
        switch (outlineLevel) {
            case LEVEL_1:
                return "LEVEL_1";
            case LEVEL_2:
                return "LEVEL_2";
            case LEVEL_3:
                return "LEVEL_3";
            case LEVEL_4:
                return "LEVEL_4";
            case LEVEL_5:
                return "LEVEL_5";
            case LEVEL_6:
                return "LEVEL_6";
            case LEVEL_7:
                return "LEVEL_7";
            case LEVEL_8:
                return "LEVEL_8";
            case LEVEL_9:
                return "LEVEL_9";
            case BODY_TEXT:
                return "BODY_TEXT";
            // Any int outside 0 to 9 yields this message instead of an exception, so the result is
            // never null.
            default:
                return "Unknown OutlineLevel value.";
        }
    }

    /**
     Returns the string representation of the value.
     */
    public static String toString(final int outlineLevel)
    {
        switch (outlineLevel) {
            case LEVEL_1:
                return "Level1";
            case LEVEL_2:
                return "Level2";
            case LEVEL_3:
                return "Level3";
            case LEVEL_4:
                return "Level4";
            case LEVEL_5:
                return "Level5";
            case LEVEL_6:
                return "Level6";
            case LEVEL_7:
                return "Level7";
            case LEVEL_8:
                return "Level8";
            case LEVEL_9:
                return "Level9";
            case BODY_TEXT:
                return "BodyText";
            // Same message as getName for out-of-range values.
            default:
                return "Unknown OutlineLevel value.";
        }
    }

    /**
     Gets the value of the specified enum field name.
     */
    public static int fromName(final String outlineLevelName)
    {
        // Matching is exact and case-sensitive on the constant names; toString forms such as
        // "Level1" are rejected.
        if ("LEVEL_1".equals(outlineLevelName)) {
            return LEVEL_1;
        }
        if ("LEVEL_2".equals(outlineLevelName)) {
            return LEVEL_2;
        }
        if ("LEVEL_3".equals(outlineLevelName)) {
            return LEVEL_3;
        }
        if ("LEVEL_4".equals(outlineLevelName)) {
            return LEVEL_4;
        }
        if ("LEVEL_5".equals(outlineLevelName)) {
            return LEVEL_5;
        }
        if ("LEVEL_6".equals(outlineLevelName)) {
            return LEVEL_6;
        }
        if ("LEVEL_7".equals(outlineLevelName)) {
            return LEVEL_7;
        }
        if ("LEVEL_8".equals(outlineLevelName)) {
            return LEVEL_8;
        }
        if ("LEVEL_9".equals(outlineLevelName)) {
            return LEVEL_9;
        }
        if ("BODY_TEXT".equals(outlineLevelName)) {
            return BODY_TEXT;
        }
        // Reached for null too, since each literal's equals returns false for null.
        throw new IllegalArgumentException("Unknown OutlineLevel name.");
    }

    /**
     List of all values of the enum.
     */
    public static int[] getValues()
    {
        // A new array is built on each call, in ascending order from 0 to 9.
        return new int[] { LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6, LEVEL_7, LEVEL_8, LEVEL_9, BODY_TEXT };
    }
}
