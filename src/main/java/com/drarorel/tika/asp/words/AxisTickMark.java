package com.drarorel.tika.asp.words;

/** Specifies how tick marks appear on an axis.
 */
public final class AxisTickMark {
    /** Crosses the axis.
     */
    public final static int CROSS = 0;

    /** Inside the axis.
     */
    public final static int INSIDE = 1;

    /** Outside the axis.
     */
    public final static int OUTSIDE = 2;

    /** No tick mark.
     */
    public final static int NONE = 3;

    /** The total number of members in the enumeration.
     */
    public final static int length = 4;

    /**
     * Holder of int constants only, never instantiated.
     */
    private AxisTickMark() {
    }

    /** Converts a value to its name in the enumeration.

     @param axisTickMark The value to convert.

     @return The name of the value in the enumeration as a string.
     */
    public static String getName(int axisTickMark) {
        // Each value 0 to 3 has exactly one name. Any other int returns a message string rather
        // than throwing.
        switch (axisTickMark) {
            case CROSS:
                return "CROSS";
            case INSIDE:
                return "INSIDE";
            case OUTSIDE:
                return "OUTSIDE";
            case NONE:
                return "NONE";
            default:
                return "Unknown AxisTickMark value.";
        }
    }

    /** Converts a value to its string representation.

     @param axisTickMark The value to convert.

     @return The string representation of the value.
     */
    public static String toString(int axisTickMark) {
        switch (axisTickMark) {
            case CROSS:
                return "Cross";
            case INSIDE:
                return "Inside";
            case OUTSIDE:
                return "Outside";
            case NONE:
                return "None";
            default:
                return "Unknown AxisTickMark value.";
        }
    }

    /** Converts the name of an enumeration member to a value.

     @param axisTickMarkName The name to convert.

     @return The AxisTickMark value with the specified name.
     */
    public static int fromName(String axisTickMarkName) {
        // Exact, case-sensitive match on the upper-case names from getName. The mixed-case
        // toString output is not accepted. Null throws IllegalArgumentException.
        if ("CROSS".equals(axisTickMarkName)) {
            return CROSS;
        }
        if ("INSIDE".equals(axisTickMarkName)) {
            return INSIDE;
        }
        if ("OUTSIDE".equals(axisTickMarkName)) {
            return OUTSIDE;
        }
        if ("NONE".equals(axisTickMarkName)) {
            return NONE;
        }
        throw new IllegalArgumentException("Unknown AxisTickMark name.");
    }

    public static int[] getValues() {
        // A new array on each call, ordered by value 0 to 3.
        return new int[]{
                CROSS,
                INSIDE,
                OUTSIDE,
                NONE
        };
    }
}
