/*
 * Integer constants for a cell's merge state, with conversions to and from strings; length is the
 * number of defined values.
 */
package com.drarorel.tika.asp.words;

public final class CellMerge {
    public static final int NONE = 0;
    public static final int FIRST = 1;
    public static final int PREVIOUS = 2;
    public static final int length = 3;

    private CellMerge() {
    }

    /**
     * Returns the upper-case constant name, which fromName accepts. Any other value yields a
     * message string instead of throwing.
     */
    public static String getName(int cellMerge) {
        switch (cellMerge) {
            case 0:
                return "NONE";
            case 1:
                return "FIRST";
            case 2:
                return "PREVIOUS";
            default:
                return "Unknown CellMerge value.";
        }
    }

    /**
     * Returns mixed-case display text that fromName does not accept, so fromName(toString(1))
     * throws because "First" differs from "FIRST".
     */
    public static String toString(int cellMerge) {
        switch (cellMerge) {
            case 0:
                return "None";
            case 1:
                return "First";
            case 2:
                return "Previous";
            default:
                return "Unknown CellMerge value.";
        }
    }

    public static int fromName(String cellMergeName) {
        if ("NONE".equals(cellMergeName)) {
            return 0;
        } else if ("FIRST".equals(cellMergeName)) {
            return 1;
        } else if ("PREVIOUS".equals(cellMergeName)) {
            return 2;
        } else {
            throw new IllegalArgumentException("Unknown CellMerge name.");
        }
    }

    /**
     * Builds a new array on each call, so callers may change it freely.
     */
    public static int[] getValues() {
        return new int[]{0, 1, 2};
    }
}
