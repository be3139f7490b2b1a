package com.drarorel.tika.asp.words;

/// <summary>
/// Specifies the type of axis category.
/// </summary>
public final class AxisCategoryType {
    /**
     * Holds constants only. Values are plain ints, so any int can reach these methods.
     */
    private AxisCategoryType() {
    }

    /// <summary>
    /// Automatic value is selected.
    /// </summary>
    public static final int AUTOMATIC = 0;

    /// <summary>
    /// Specifies that this is a category axis.
    /// </summary>
    public static final int CATEGORY = 1;

    /// <summary>
    /// Specifies that this is a time axis.
    /// </summary>
    public static final int TIME = 2;

    /// <summary>
    /// Returns the name of the specified value, or "Unknown" if the value is unknown.
    /// </summary>
    public static String getName(int axisCategoryType) {
        switch (axisCategoryType) {
            case 0:
                return "AUTOMATIC";
            case 1:
                return "CATEGORY";
            case 2:
                return "TIME";
            default:
                // Values outside 0..2 give this message text instead of an exception.
                return "Unknown AxisCategoryType value.";
        }
    }

    /**
     * Returns the string.
     *
     * @param axisCategoryType The parameter.
     * @return The value.
     */
    public static String toString(int axisCategoryType) {
        switch (axisCategoryType) {
            case 0:
                // Display names are in mixed case and are not accepted by fromName. For example,
                // fromName("Time") throws.
                return "Automatic";
            case 1:
                return "Category";
            case 2:
                return "Time";
            default:
                return "Unknown AxisCategoryType value.";
        }
    }

    /// <summary>
    /// Gets the int value of an AxisCategoryType by name.
    /// </summary>
    /// <param name="axisCategoryTypeName">The name of the value to get. Cannot be null or empty string.</param>
    /// <returns>int value of the axis category type.</returns>
    public static int fromName(String axisCategoryTypeName) {
        // Matching is exact and case-sensitive. A null name ends in the exception instead of a
        // NullPointerException.
        if ("AUTOMATIC".equals(axisCategoryTypeName))
            return AUTOMATIC;
        else if ("CATEGORY".equals(axisCategoryTypeName))
            return CATEGORY;
        else if ("TIME".equals(axisCategoryTypeName))
            return TIME;
        else
            throw new IllegalArgumentException("Unknown AxisCategoryType name.");
    }

    /// <summary>
    /// Returns an array containing all int values of the AxisCategoryType enum.
    /// </summary>
    public static int[] getValues() {
        // Listed in value order 0..2. length must equal this array's size.
        return new int[]{AUTOMATIC, CATEGORY, TIME};
    }

    public static final int length = 3;
}
