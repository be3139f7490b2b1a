package com.drarorel.tika.asp.words;

/**
 * Specifies how axes intersect.
 */
public final class AxisCrosses {
    /**
     * Holds constants only. Values are plain ints, so any int can reach these methods.
     */
    private AxisCrosses() {
    }

    /**
     * Automatic value is selected.
     */
    public static final int AUTOMATIC = 0;

    /**
     * Axes are selected to cut across at the maximum value.
     */
    public static final int MAXIMUM = 1;

    /**
     * Axes are selected to cut across at the minimum value.
     */
    public static final int MINIMUM = 2;

    /**
     * Axes are selected to cut across at a custom value.
     */
    public static final int CUSTOM = 3;

    /**
     * Returns the name of the specified value, or "Unknown" if the value is unknown.
     */
    public static String getName(int axisCrosses) {
        switch (axisCrosses) {
            case 0:
                return "AUTOMATIC";
            case 1:
                return "MAXIMUM";
            case 2:
                return "MINIMUM";
            case 3:
                return "CUSTOM";
            default:
                // Values outside 0..3 give this message text instead of an exception.
                return "Unknown AxisCrosses value.";
        }
    }

    /**
     * Returns the string.
     *
     * @param axisCrosses The parameter.
     * @return The value.
     */
    public static String toString(int axisCrosses) {
        switch (axisCrosses) {
            case 0:
                // Display names are in mixed case and are not accepted by fromName. For example,
                // fromName("Custom") throws.
                return "Automatic";
            case 1:
                return "Maximum";
            case 2:
                return "Minimum";
            case 3:
                return "Custom";
            default:
                return "Unknown AxisCrosses value.";
        }
    }

    /**
     * Gets the int value of an AxisCrosses enum by name.
     *
     * @param axisCrossesName The name of the axis crosses to get. Cannot be null or empty string.
     * @return Int value of the Axis crosses.
     */
    public static int fromName(String axisCrossesName) {
        // Matching is exact and case-sensitive. A null name compares unequal and ends in the
        // exception.
        if ("AUTOMATIC".equals(axisCrossesName))
            return AUTOMATIC;
        else if ("MAXIMUM".equals(axisCrossesName))
            return MAXIMUM;
        else if ("MINIMUM".equals(axisCrossesName))
            return MINIMUM;
        else if ("CUSTOM".equals(axisCrossesName))
            return CUSTOM;
        else
            throw new IllegalArgumentException("Unknown AxisCrosses name.");
    }

    /**
     * Returns an array containing all int values of the AxisCrosses enum.
     */
    public static int[] getValues() {
        // Listed in value order 0..3 with no duplicates. length must equal this array's size.
        return new int[]{AUTOMATIC, MAXIMUM, MINIMUM, CUSTOM};
    }

    public static final int length = 4;
}
