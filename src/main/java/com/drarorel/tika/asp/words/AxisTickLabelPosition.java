package com.drarorel.tika.asp.words;

/** Specifies the position of tick labels on an axis.
 */
public final class AxisTickLabelPosition {
    /** The high position.
     */
    public final static int HIGH = 0;

    /** The low position.
     */
    public final static int LOW = 1;

    /** Next to the axis.
     */
    public final static int NEXT_TO_AXIS = 2;

    /** No labels.
     */
    public final static int NONE = 3;

    /** The default position, same as NEXT_TO_AXIS.
     */
    public final static int DEFAULT = NEXT_TO_AXIS;

    /** The total number of members in the enumeration.
     */
    public final static int length = 5;

    /**
     * Holder of int constants only, never instantiated.
     */
    private AxisTickLabelPosition() {
    }

    /** Converts a value to its name in the enumeration.

     @param axisTickLabelPosition The value to convert.

     @return The name of the value in the enumeration as a string.
     */
    public static String getName(int axisTickLabelPosition) {
        // DEFAULT shares value 2 with NEXT_TO_AXIS, so value 2 reports both names. A value outside
        // 0 to 3 returns a message string instead of throwing.
        switch (axisTickLabelPosition) {
            case HIGH:
                return "HIGH";
            case LOW:
                return "LOW";
            case NEXT_TO_AXIS:
                return "NEXT_TO_AXIS | DEFAULT";
            case NONE:
                return "NONE";
            default:
                return "Unknown AxisTickLabelPosition value.";
        }
    }

    /** Converts a value to its string representation.

     @param axisTickLabelPosition The value to convert.

     @return The string representation of the value.
     */
    public static String toString(int axisTickLabelPosition) {
        switch (axisTickLabelPosition) {
            case HIGH:
                return "High";
            case LOW:
                return "Low";
            case NEXT_TO_AXIS:
                return "NextToAxis | Default";
            case NONE:
                return "None";
            default:
                return "Unknown AxisTickLabelPosition value.";
        }
    }

    /** Converts the name of an enumeration member to a value.

     @param axisTickLabelPositionName The name to convert.

     @return The AxisTickLabelPosition value with the specified name.
     */
    public static int fromName(String axisTickLabelPositionName) {
        // Names match exactly and case-sensitively. Null or any other string falls through to the
        // IllegalArgumentException.
        if ("HIGH".equals(axisTickLabelPositionName)) {
            return HIGH;
        }
        if ("LOW".equals(axisTickLabelPositionName)) {
            return LOW;
        }
        if ("NEXT_TO_AXIS".equals(axisTickLabelPositionName)) {
            return NEXT_TO_AXIS;
        }
        if ("NONE".equals(axisTickLabelPositionName)) {
            return NONE;
        }
        // DEFAULT yields the same value as NEXT_TO_AXIS. The combined text that getName returns
        // for value 2 is not accepted; only single names are.
        if ("DEFAULT".equals(axisTickLabelPositionName)) {
            return NEXT_TO_AXIS;
        }
        throw new IllegalArgumentException("Unknown AxisTickLabelPosition name.");
    }

    public static int[] getValues() {
        // Five entries with value 2 appearing twice, matching length 5. A new array is built on
        // each call.
        return new int[]{
                HIGH,
                LOW,
                NEXT_TO_AXIS,
                NONE,
                DEFAULT
        };
    }
}
