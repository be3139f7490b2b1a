/*
 * Two int codes, INSERT 0 and REMOVE 1, with static helpers that convert a code to its upper-case
 * name or a mixed-case label, and an exact name back to a code.
 */
package com.drarorel.tika.asp.words;

public final class NodeChangingAction {

    private NodeChangingAction() {
    }

    public static final int INSERT = 0;

    public static final int REMOVE = 1;

    /**
     * Matches the two entries returned by getValues.
     */
    public static final int length = 2;

    /**
     * An unknown code returns the fixed "Unknown NodeChangingAction value." text rather than
     * throwing.
     */
    public static String getName(int nodeChangingAction) {
        switch (nodeChangingAction) {
            case INSERT:
                return "INSERT";
            case REMOVE:
                return "REMOVE";
            default:
                return "Unknown NodeChangingAction value.";
        }
    }

    public static String toString(int nodeChangingAction) {
        switch (nodeChangingAction) {
            case INSERT:
                return "Insert";
            case REMOVE:
                return "Remove";
            default:
                return "Unknown NodeChangingAction value.";
        }
    }

    /**
     * Matching is exact and case-sensitive through String.equals. Null, "insert" or any other name
     * throws IllegalArgumentException.
     */
    public static int fromName(String nodeChangingActionName) {
        if ("INSERT".equals(nodeChangingActionName)) {
            return INSERT;
        } else if ("REMOVE".equals(nodeChangingActionName)) {
            return REMOVE;
        } else {
            throw new IllegalArgumentException("Unknown NodeChangingAction name.");
        }
    }

    /**
     * Each call returns a new array.
     */
    public static int[] getValues() {
        return new int[]{
                INSERT,
                REMOVE
        };
    }
}
