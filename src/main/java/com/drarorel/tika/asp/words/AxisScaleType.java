package com.drarorel.tika.asp.words;

/// <summary>
/// Specifies axis scale type.
/// </summary>
public final class AxisScaleType {
    /**
     * Holds constants only. Values are plain ints, so any int can reach these methods.
     */
    private AxisScaleType() {
    }

    /// <summary>
    /// The linear scale type.
    /// </summary>
    public static final int LINEAR = 0;

    /// <summary>
    /// The logarithmic scale type.
    /// </summary>
    public static final int LOGARITHMIC = 1;

    /// <summary>
    /// Returns the name of the specified value, or "Unknown" if the value is unknown.
    /// </summary>
    public static String getName(int axisScaleType) {
        switch (axisScaleType) {
            case 0:
                return "LINEAR";
            case 1:
                return "LOGARITHMIC";
            default:
                // Values other than 0 and 1 give this message text instead of an exception.
                return "Unknown AxisScaleType value.";
        }
    }

    /**
     * Returns the string.
     *
     * @param axisScaleType The parameter.
     * @return The value.
     */
    public static String toString(int axisScaleType) {
        switch (axisScaleType) {
            case 0:
                // Display names are in mixed case and are not accepted by fromName. For example,
                // fromName("Linear") throws.
                return "Linear";
            case 1:
                return "Logarithmic";
            default:
                return "Unknown AxisScaleType value.";
        }
    }

    /// <summary>
    /// Gets the int value of an AxisScaleType by name.
    /// </summary>
    /// <param name="axisScaleTypeName">The name of the value to get. Cannot be null or empty string.</param>
    /// <returns>int value of a chart axis scale type enum</returns>
    public static int fromName(String axisScaleTypeName) {
        // Matching is exact and case-sensitive. A null name ends in the exception instead of a
        // NullPointerException.
        if ("LINEAR".equals(axisScaleTypeName))
            return LINEAR;
        else if ("LOGARITHMIC".equals(axisScaleTypeName))
            return LOGARITHMIC;
        else
            throw new IllegalArgumentException("Unknown AxisScaleType name.");
    }

    /// <summary>
    /// Returns an array containing all int values of the AxisScaleType enum.
    /// </summary>
    public static int[] getValues() {
        // Listed in value order 0..1. length must equal this array's size.
        return new int[]{LINEAR, LOGARITHMIC};
    }

    public static final int length = 2;
}
