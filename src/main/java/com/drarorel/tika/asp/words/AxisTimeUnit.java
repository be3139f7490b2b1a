package com.drarorel.tika.asp.words;

/** Represents a value that specifies the time unit to use on an axis.
 */
public final class AxisTimeUnit {
    /** Indicates that the time unit is automatically adjusted.
     */
    public final static int AUTOMATIC = 0;

    /** Indicates that the time unit is days.
     */
    public final static int DAYS = 1;

    /** Indicates that the time unit is months.
     */
    public final static int MONTHS = 2;

    /** Indicates that the time unit is years.
     */
    public final static int YEARS = 3;

    /** The total number of members in the enumeration.
     */
    public final static int length = 4;

    /**
     * Holder of int constants only, never instantiated.
     */
    private AxisTimeUnit() {
    }

    /** Converts a value to its name in the enumeration.

     @param axisTimeUnit The value to convert.

     @return The name of the value in the enumeration as a string.
     */
    public static String getName(int axisTimeUnit) {
        // Values 0 to 3 map one-to-one to names. Out-of-range input gives a message string, not an
        // exception.
        switch (axisTimeUnit) {
            case AUTOMATIC:
                return "AUTOMATIC";
            case DAYS:
                return "DAYS";
            case MONTHS:
                return "MONTHS";
            case YEARS:
                return "YEARS";
            default:
                return "Unknown AxisTimeUnit value.";
        }
    }

    /** Converts a value to its string representation.

     @param axisTimeUnit The value to convert.

     @return The string representation of the value.
     */
    public static String toString(int axisTimeUnit) {
        // Mixed-case display text. Unlike getName, it cannot be passed back to fromName.
        switch (axisTimeUnit) {
            case AUTOMATIC:
                return "Automatic";
            case DAYS:
                return "Days";
            case MONTHS:
                return "Months";
            case YEARS:
                return "Years";
            default:
                return "Unknown AxisTimeUnit value.";
        }
    }

    /** Converts the name of an enumeration member to a value.

     @param axisTimeUnitName The name to convert.

     @return The AxisTimeUnit value with the specified name.
     */
    public static int fromName(String axisTimeUnitName) {
        // Only the exact upper-case names are accepted. "Days" or null end in
        // IllegalArgumentException.
        if ("AUTOMATIC".equals(axisTimeUnitName)) {
            return AUTOMATIC;
        }
        if ("DAYS".equals(axisTimeUnitName)) {
            return DAYS;
        }
        if ("MONTHS".equals(axisTimeUnitName)) {
            return MONTHS;
        }
        if ("YEARS".equals(axisTimeUnitName)) {
            return YEARS;
        }
        throw new IllegalArgumentException("Unknown AxisTimeUnit name.");
    }

    public static int[] getValues() {
        // A fresh array on each call, in value order 0 to 3, so callers may modify it.
        return new int[]{
                AUTOMATIC,
                DAYS,
                MONTHS,
                YEARS
        };
    }
}
