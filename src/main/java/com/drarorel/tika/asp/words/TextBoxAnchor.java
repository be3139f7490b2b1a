package com.drarorel.tika.asp.words;

/**
Specifies how the text frame interacts with the text when <see cref="TextBox.FitShapeToText"/> is true.
Also specifies the vertical alignment used by <see cref="TextBox.VerticalAnchor"/>.
*/
public final class TextBoxAnchor
{
    /**
    If <see cref="TextBox.FitShapeToText"/> is <b>false</b>, the text frame displays at a fixed size regardless of text size.
    If <see cref="TextBox.FitShapeToText"/> is <b>true</b> or TextBox VerticalAnchor is top or topCentered,
    the object shrinks to fit the text.
    */
    public static final int TOP = 0;
    /**
    If <see cref="TextBox.FitShapeToText"/> is <b>false</b>, the text frame displays at a fixed size regardless of text size.
    If <see cref="TextBox.FitShapeToText"/> is <b>true</b> or TextBox VerticalAnchor is middle or middleCentered,
    the object shrinks to fit the text.
    */
    public static final int MIDDLE = 1;
    /**
    If <see cref="TextBox.FitShapeToText"/> is <b>false</b>, the text frame displays at a fixed size regardless of text size.
    If <see cref="TextBox.FitShapeToText"/> is <b>true</b> or TextBox VerticalAnchor is bottom or bottomCentered,
    the object shrinks to fit the text.
    */
    public static final int BOTTOM = 2;
    /**
   The object is fixed at the top of the text frame. The object centers horizontally within the text frame and grows vertically from the top of the TextBox, centered.
    */
    public static final int TOP_CENTERED = 3;
    /**
   The object is fixed at the middle of the text frame. The object centers horizontally within the text frame and grows vertically from the middle of the TextBox, centered. 
    */
    public static final int MIDDLE_CENTERED = 4;
    /**
   The object is fixed at the bottom of the text frame. The object centers horizontally within the text frame and grows vertically from the bottom of the TextBox, centered.
    */
    public static final int BOTTOM_CENTERED = 5;
    /**
   The object is at the top of the text frame and shrinks to fit the text in the shape. The first lines of text align approximately horizontally within the TextBox.
    */
    public static final int TOP_BASELINE = 6;
    /**
   The object is at the bottom of the text frame and shrinks to fit the text in the shape. The last lines of text align approximately horizontally within the TextBox
    */
    public static final int BOTTOM_BASELINE = 7;
    /**
   The object is at the top of the text frame and shrinks to fit the text in the shape. The first lines of text align approximately horizontally within the TextBox, and the text is centered horizontally.
    */
    public static final int TOP_CENTERED_BASELINE = 8;
    /**
   The object is at the bottom of the text frame and shrinks to fit the text in the shape. The last lines of text align approximately horizontally within the TextBox, and the text is centered horizontally.
    */
    public static final int BOTTOM_CENTERED_BASELINE = 9;
    /**
     * Number of values. They run from 0 to 9 without gaps, so getValues()[i] equals i and valid
     * values run from 0 to length - 1.
     */
    public static final int length = 10;

    /**
     * These are plain int constants rather than an enum, so any int can reach a method that takes
     * an anchor; the helpers below map between values and names.
     */
    private TextBoxAnchor() //Prevent direct instantiation
    {
    }

    /**
     * Gets the underlying enum member name.
     * @param value
     * @return 
    */
    public static String getName(int value)
    {
        // Unknown values, for example 10 or -1, return a message string instead of throwing.
        switch (value)
        {

            // TOP is also what TextBox.setVerticalAnchor stores for any anchor other than TOP,
            // MIDDLE or BOTTOM, so only those three survive a round trip through it.
            case TOP:
                return "TOP";

            case MIDDLE:
                return "MIDDLE";

            case BOTTOM:
                return "BOTTOM";

            case TOP_CENTERED:
                return "TOP_CENTERED";

            case MIDDLE_CENTERED:
                return "MIDDLE_CENTERED";

            case BOTTOM_CENTERED:
                return "BOTTOM_CENTERED";

            case TOP_BASELINE:
                return "TOP_BASELINE";

            case BOTTOM_BASELINE:
                return "BOTTOM_BASELINE";

            case TOP_CENTERED_BASELINE:
                return "TOP_CENTERED_BASELINE";

            case BOTTOM_CENTERED_BASELINE:
                return "BOTTOM_CENTERED_BASELINE";

            default:
                return "Unknown TextBoxAnchor value.";
        }
    }

    /**
     * Converts the specified underlying value to human-readable string.
     * @param value
     * @return 
    */
    public static String toString(int value)
    {
        // Same exact-match rule as getName, returning the mixed-case display form such as
        // "TopCenteredBaseline".
        switch (value)
        {
            case TOP:
                return "Top";
            case MIDDLE:
                return "Middle";
            case BOTTOM:
                return "Bottom";
            case TOP_CENTERED:
                return "TopCentered";
            case MIDDLE_CENTERED:
                return "MiddleCentered";
            case BOTTOM_CENTERED:
                return "BottomCentered";
            case TOP_BASELINE:
                return "TopBaseline";
            case BOTTOM_BASELINE:
                return "BottomBaseline";
            case TOP_CENTERED_BASELINE:
                return "TopCenteredBaseline";
            case BOTTOM_CENTERED_BASELINE:
                return "BottomCenteredBaseline";

            default:
                return "Unknown TextBoxAnchor value.";
        }
    }

    /**
     * Parses a name of the underlying enum into int value.
     * @param value
     * @return 
    */
    public static int fromName(String value)
    {
        // Case-sensitive: "top", null or any unlisted name throws IllegalArgumentException. The
        // names match getName's output, so getName followed by fromName returns the original value
        // for every listed constant.
        if ("TOP".equals(value))
            return TOP;
        if ("MIDDLE".equals(value))
            return MIDDLE;
        if ("BOTTOM".equals(value))
            return BOTTOM;
        if ("TOP_CENTERED".equals(value))
            return TOP_CENTERED;
        if ("MIDDLE_CENTERED".equals(value))
            return MIDDLE_CENTERED;
        if ("BOTTOM_CENTERED".equals(value))
            return BOTTOM_CENTERED;
        if ("TOP_BASELINE".equals(value))
            return TOP_BASELINE;
        if ("BOTTOM_BASELINE".equals(value))
            return BOTTOM_BASELINE;
        if ("TOP_CENTERED_BASELINE".equals(value))
            return TOP_CENTERED_BASELINE;
        if ("BOTTOM_CENTERED_BASELINE".equals(value))
            return BOTTOM_CENTERED_BASELINE;

        throw new IllegalArgumentException("Unknown TextBoxAnchor name.");
    }

    /**
     * Gets all values of the underlying enum.
     * @return 
    */
    public static int[] getValues()
    {
        // Built fresh on each call in ascending value order, so callers may modify the array
        // without affecting later calls.
        return new int[]{
            TOP,
            MIDDLE,
            BOTTOM,
            TOP_CENTERED,
            MIDDLE_CENTERED,
            BOTTOM_CENTERED,
            TOP_BASELINE,
            BOTTOM_BASELINE,
            TOP_CENTERED_BASELINE,
            BOTTOM_CENTERED_BASELINE
        };
    }
}
