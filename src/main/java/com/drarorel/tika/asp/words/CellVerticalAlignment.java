/*
 * Integer constants for vertical alignment within a cell, TOP 0 through BOTTOM 2, with lookups
 * between values and names in both directions.
 */
package com.drarorel.tika.asp.words;

public final class CellVerticalAlignment {
    public static final int TOP = 0;
    public static final int CENTER = 1;
    public static final int BOTTOM = 2;
    public static final int length = 3;

    private CellVerticalAlignment() {
    }

    /**
     * Unlike fromName, an unknown value does not throw: getName(5) returns the fixed message
     * string.
     */
    public static String getName(int cellVerticalAlignment) {
        switch (cellVerticalAlignment) {
            case 0:
                return "TOP";
            case 1:
                return "CENTER";
            case 2:
                return "BOTTOM";
            default:
                return "Unknown CellVerticalAlignment value.";
        }
    }

    /**
     * Returns display text in mixed case, which is not valid input for fromName.
     */
    public static String toString(int cellVerticalAlignment) {
        switch (cellVerticalAlignment) {
            case 0:
                return "Top";
            case 1:
                return "Center";
            case 2:
                return "Bottom";
            default:
                return "Unknown CellVerticalAlignment value.";
        }
    }

    /**
     * Matching is exact and case-sensitive. A null name falls through to the exception, since
     * "TOP".equals(null) is false.
     */
    public static int fromName(String cellVerticalAlignmentName) {
        if ("TOP".equals(cellVerticalAlignmentName)) {
            return 0;
        } else if ("CENTER".equals(cellVerticalAlignmentName)) {
            return 1;
        } else if ("BOTTOM".equals(cellVerticalAlignmentName)) {
            return 2;
        } else {
            throw new IllegalArgumentException("Unknown CellVerticalAlignment name.");
        }
    }

    /**
     * Lists the values in numeric order, and its size equals length.
     */
    public static int[] getValues() {
        return new int[]{0, 1, 2};
    }
}
