package com.drarorel.tika.asp.words;

/**
 * Specifies positions where legend is located on the chart.
 */
public final class LegendPosition {
    private LegendPosition() {
    }

    /**
     * "Legend is not present"
     */
    public static final int NONE = 0;

    /**
     * "Legend is located at the bottom of the chart area."
     */
    public static final int BOTTOM = 1;

    /**
     * "Legend is located at the left of the chart area."
     */
    public static final int LEFT = 2;

    /**
     * "Legend is located at the right of the chart area."
     */
    public static final int RIGHT = 3;

    /**
     * "Legend is located at the top of the chart area."
     */
    public static final int TOP = 4;

    /**
     * "Legend is located at the top-right of the chart area."
     */
    public static final int TOP_RIGHT = 5;

    public static String getName(int legendPosition) {
        switch (legendPosition) {
            case 0:
                return "NONE";
            case 1:
                return "BOTTOM";
            case 2:
                return "LEFT";
            case 3:
                return "RIGHT";
            case 4:
                return "TOP";
            case 5:
                return "TOP_RIGHT";
            default:
                return "Unknown LegendPosition value.";
        }
    }

    public static String toString(int legendPosition) {
        switch (legendPosition) {
            case 0:
                return "None";
            case 1:
                return "Bottom";
            case 2:
                return "Left";
            case 3:
                return "Right";
            case 4:
                return "Top";
            case 5:
                return "TopRight";
            default:
                return "Unknown LegendPosition value.";
        }
    }

    public static int fromName(String legendPositionName) {
        if ("NONE".equals(legendPositionName)) {
            return NONE;
        }
        if ("BOTTOM".equals(legendPositionName)) {
            return BOTTOM;
        }
        if ("LEFT".equals(legendPositionName)) {
            return LEFT;
        }
        if ("RIGHT".equals(legendPositionName)) {
            return RIGHT;
        }
        if ("TOP".equals(legendPositionName)) {
            return TOP;
        }
        if ("TOP_RIGHT".equals(legendPositionName)) {
            return TOP_RIGHT;
        }
        throw new IllegalArgumentException("Unknown LegendPosition name.");
    }

    public static int[] getValues() {
        return new int[] { NONE, BOTTOM, LEFT, RIGHT, TOP, TOP_RIGHT };
    }

    /**
     * Number of values in this enumeration.
     */
    public static final int length = 6;
}
