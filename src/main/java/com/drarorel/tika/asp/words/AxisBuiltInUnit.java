package com.drarorel.tika.asp.words;

/**
 * Specifies built-in or custom axis units.
 */
public final class AxisBuiltInUnit {
    /**
     * Holds constants only. Values are plain ints, so any int can reach these methods.
     */
    private AxisBuiltInUnit() {
    }

    /**
     * None is specified.
     */
    public static final int NONE = 0;

    /**
     * Custom unit is specified.
     */
    public static final int CUSTOM = 1;

    /**
     * Billions.
     */
    public static final int BILLIONS = 2;

    /**
     * Hundred millions.
     */
    public static final int HUNDRED_MILLIONS = 3;

    /**
     * Hundreds.
     */
    public static final int HUNDREDS = 4;

    /**
     * Hundred thousands.
     */
    public static final int HUNDRED_THOUSANDS = 5;

    /**
     * Millions.
     */
    public static final int MILLIONS = 6;

    /**
     * Ten millions.
     */
    public static final int TEN_MILLIONS = 7;

    /**
     * Ten thousands.
     */
    public static final int TEN_THOUSANDS = 8;

    /**
     * Thousands.
     */
    public static final int THOUSANDS = 9;

    /**
     * Trillions.
     */
    public static final int TRILLIONS = 10;

    /**
     * Percentage units are specified.
     */
    public static final int PERCENTAGE = 11;

    /**
     * Returns the name of the specified value, or "Unknown" if the value is unknown.
     */
    public static String getName(int axisBuiltInUnit) {
        switch (axisBuiltInUnit) {
            case 0:
                return "NONE";
            case 1:
                return "CUSTOM";
            case 2:
                return "BILLIONS";
            case 3:
                return "HUNDRED_MILLIONS";
            case 4:
                return "HUNDREDS";
            case 5:
                return "HUNDRED_THOUSANDS";
            case 6:
                return "MILLIONS";
            case 7:
                return "TEN_MILLIONS";
            case 8:
                return "TEN_THOUSANDS";
            case 9:
                return "THOUSANDS";
            case 10:
                return "TRILLIONS";
            case 11:
                return "PERCENTAGE";
            default:
                // Values outside 0..11 give this message text instead of an exception.
                return "Unknown AxisBuiltInUnit value.";
        }
    }

    /**
     * Returns the string.
     *
     * @param axisBuiltInUnit The parameter.
     * @return The value.
     */
    public static String toString(int axisBuiltInUnit) {
        switch (axisBuiltInUnit) {
            case 0:
                // Display names are in Pascal case and are not accepted by fromName. For example,
                // fromName("HundredMillions") throws.
                return "None";
            case 1:
                return "Custom";
            case 2:
                return "Billions";
            case 3:
                return "HundredMillions";
            case 4:
                return "Hundreds";
            case 5:
                return "HundredThousands";
            case 6:
                return "Millions";
            case 7:
                return "TenMillions";
            case 8:
                return "TenThousands";
            case 9:
                return "Thousands";
            case 10:
                return "Trillions";
            case 11:
                return "Percentage";
            default:
                return "Unknown AxisBuiltInUnit value.";
        }
    }

    /// <summary>
    /// Gets the int value of an AxisBuiltInUnit enum by name.
    /// </summary>
    /// <param name="axisBuiltInUnitName">The name of the axis built in unit to get. Cannot be null or empty string.</param>
    /// <returns>int value of the Axis built in unit.</returns>
    public static int fromName(String axisBuiltInUnitName) {
        // Matching is exact and case-sensitive. The literal is on the left, so a null name ends in
        // the exception instead of a NullPointerException.
        if ("NONE".equals(axisBuiltInUnitName))
            return NONE;
        else if ("CUSTOM".equals(axisBuiltInUnitName))
            return CUSTOM;
        else if ("BILLIONS".equals(axisBuiltInUnitName))
            return BILLIONS;
        else if ("HUNDRED_MILLIONS".equals(axisBuiltInUnitName))
            return HUNDRED_MILLIONS;
        else if ("HUNDREDS".equals(axisBuiltInUnitName))
            return HUNDREDS;
        else if ("HUNDRED_THOUSANDS".equals(axisBuiltInUnitName))
            return HUNDRED_THOUSANDS;
        else if ("MILLIONS".equals(axisBuiltInUnitName))
            return MILLIONS;
        else if ("TEN_MILLIONS".equals(axisBuiltInUnitName))
            return TEN_MILLIONS;
        else if ("TEN_THOUSANDS".equals(axisBuiltInUnitName))
            return TEN_THOUSANDS;
        else if ("THOUSANDS".equals(axisBuiltInUnitName))
            return THOUSANDS;
        else if ("TRILLIONS".equals(axisBuiltInUnitName))
            return TRILLIONS;
        else if ("PERCENTAGE".equals(axisBuiltInUnitName))
            return PERCENTAGE;
        else
            throw new IllegalArgumentException("Unknown AxisBuiltInUnit name.");
    }

    /// <summary>
    /// Returns an array containing all int values of the AxisBuiltInUnit enum.
    /// </summary>
    public static int[] getValues() {
        // Numeric order does not follow magnitude: HUNDREDS (4) sits between HUNDRED_MILLIONS (3)
        // and HUNDRED_THOUSANDS (5). Do not compare values to rank unit sizes.
        return new int[]{NONE, CUSTOM, BILLIONS, HUNDRED_MILLIONS, HUNDREDS, HUNDRED_THOUSANDS, MILLIONS, TEN_MILLIONS, TEN_THOUSANDS, THOUSANDS, TRILLIONS, PERCENTAGE};
    }

    /**
     * Must equal the size of getValues. Update both, plus the switch cases, when a unit is added.
     */
    public static final int length = 12;
}
