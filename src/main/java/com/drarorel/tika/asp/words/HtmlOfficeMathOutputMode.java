package com.drarorel.tika.asp.words;

/**
 * Integer constants used in place of a Java enum. Valid values are 0..2, and length is 3.
 */
public final class HtmlOfficeMathOutputMode
{
    /**
     * Save OfficeMath objects as images inside Html.
     */
    public static final int IMAGE = 0;

    /**
     * Save OfficeMath objects as MathML.
     */
    public static final int MATH_ML = 1;

    /**
     * Save OfficeMath objects as plain text.
     */
    public static final int TEXT = 2;

    /**
     * Represents the length of the enum.
     */
    public static final int length = 3;

    // Ensure noone can instantiate this class.
    private HtmlOfficeMathOutputMode()
    {
    }

    /**
     * Gets name of enum value.
     * @param htmlOfficeMathOutputMode The enum value.
     * @return The enum name.
     */
    public static String getName(int htmlOfficeMathOutputMode)
    {
        // Returns the constant's identifier. An unknown value yields a message string instead of
        // throwing.
        switch (htmlOfficeMathOutputMode)
        {
            case IMAGE:
            {
                return "IMAGE";
            }
            case MATH_ML:
            {
                return "MATH_ML";
            }
            case TEXT:
            {
                return "TEXT";
            }
        }

        return "Unknown HtmlOfficeMathOutputMode value.";
    }

    /**
     * Returns a display form such as "MathML", which differs from getName's "MATH_ML". fromName
     * does not accept this form.
     */
    public static String toString(int htmlOfficeMathOutputMode)
    {
        switch (htmlOfficeMathOutputMode)
        {
            case IMAGE:
            {
                return "Image";
            }
            case MATH_ML:
            {
                return "MathML";
            }
            case TEXT:
            {
                return "Text";
            }
        }

        return "Unknown HtmlOfficeMathOutputMode value.";
    }

    /**
     * Gets the value of the enum of the corresponding name.
     * @param htmlOfficeMathOutputModeName  Name of the enum value.
     * @return The value of the given name.
     */
    public static int fromName(String htmlOfficeMathOutputModeName)
    {
        // Case-sensitive exact match against the getName form. Null or any other string falls
        // through to the exception.
        if ("IMAGE".equals(htmlOfficeMathOutputModeName))
            return IMAGE;
        else if ("MATH_ML".equals(htmlOfficeMathOutputModeName))
            return MATH_ML;
        else if ("TEXT".equals(htmlOfficeMathOutputModeName))
            return TEXT;

        throw new IllegalArgumentException("Unknown HtmlOfficeMathOutputMode name.");
    }

    /**
     * Returns the integer values
     * @return The enum values.
     */
    public static int[] getValues()
    {
        // A new array on each call, so a caller modifying it affects no one else.
        return new int[] {
             IMAGE,
             MATH_ML,
             TEXT};
    }
}
