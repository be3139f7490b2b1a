package com.drarorel.tika.asp.words;

/// <summary>
/// Specifies how Microsoft Word should automatically size cells to fit their contents.
/// </summary>
public final class AutoFitBehavior {
    /**
     * Holds constants only. Values are plain ints, so any int can reach these methods, and unknown
     * ones must be handled.
     */
    private AutoFitBehavior() {
    }

    /// <summary>
    /// Sets the column width based on the space required to display the column text and then
    /// resize the table based on the column widths.
    /// </summary>
    public static final int AUTO_FIT_TO_CONTENTS = 0;

    /// <summary>
    /// Sets the table width to a fixed width of the text area between margins and resize the table
    /// once sets row height, column width, and spacing in terms of percentages of the table width.
    /// </summary>
    public static final int AUTO_FIT_TO_WINDOW = 1;

    /// <summary>
    /// Changes spacing and column settings without ensuring that the table fits inside the margins.
    /// </summary>
    public static final int FIXED_COLUMN_WIDTHS = 2;

    /// <summary>
    /// Returns the name of the specified value, or "Unknown" if the value is unknown.
    /// </summary>
    public static String getName(int autoFitBehavior) {
        switch (autoFitBehavior) {
            case 0:
                return "AUTO_FIT_TO_CONTENTS";
            case 1:
                return "AUTO_FIT_TO_WINDOW";
            case 2:
                return "FIXED_COLUMN_WIDTHS";
            default:
                // Unknown values give this message text instead of an exception, unlike fromName.
                return "Unknown AutoFitBehavior value.";
        }
    }

    /**
     * Returns the string.
     *
     * @param autoFitBehavior The parameter.
     * @return The value.
     */
    public static String toString(int autoFitBehavior) {
        switch (autoFitBehavior) {
            case 0:
                // Display names are in Pascal case and are not accepted by fromName. For example,
                // fromName("AutoFitToContents") throws.
                return "AutoFitToContents";
            case 1:
                return "AutoFitToWindow";
            case 2:
                return "FixedColumnWidths";
            default:
                return "Unknown AutoFitBehavior value.";
        }
    }

    /// <summary>
    /// Gets the int value of an AutoFitBehavior enum by name.
    /// </summary>
    /// <param name="autoFitBehaviorName">The name of the value to get. Cannot be null or empty string.</param>
    /// <returns>int value of the autofit behavior.</returns>
    public static int fromName(String autoFitBehaviorName) {
        // Matching is exact and case-sensitive. A null name compares unequal and ends in the
        // exception.
        if ("AUTO_FIT_TO_CONTENTS".equals(autoFitBehaviorName))
            return AUTO_FIT_TO_CONTENTS;
        else if ("AUTO_FIT_TO_WINDOW".equals(autoFitBehaviorName))
            return AUTO_FIT_TO_WINDOW;
        else if ("FIXED_COLUMN_WIDTHS".equals(autoFitBehaviorName))
            return FIXED_COLUMN_WIDTHS;
        else
            throw new IllegalArgumentException("Unknown AutoFitBehavior name.");
    }

    /// <summary>
    /// Returns an array containing all int values of the AutoFitBehavior enum.
    /// </summary>
    public static int[] getValues() {
        // Listed in value order 0..2 with no duplicates. length must equal this array's size.
        return new int[]{AUTO_FIT_TO_CONTENTS, AUTO_FIT_TO_WINDOW, FIXED_COLUMN_WIDTHS};
    }

    /**
     * Keep in step with getValues and the switch cases when a value is added.
     */
    public static final int length = 3;
}
