package com.drarorel.tika.asp.words;

/**
 * Specifies the types of revisions that are rendered inside balloons.
 */
/// <summary>
/// Specifies the types of revisions that are rendered inside balloons.
/// </summary>
public final class ShowInBalloons {
    /**
     * Holds int constants only and is never instantiated.
     */
    private ShowInBalloons() {
    }

    /**
     * No revisions are rendered inside balloons.
     */
    /// <summary>
    /// No revisions are rendered inside balloons.
    /// </summary>
    public static final int NONE = 0;

    /**
     * Only formatting revisions are rendered inside balloons.
     */
    /// <summary>
    /// Only formatting revisions are rendered inside balloons.
    /// </summary>
    public static final int FORMAT = 1;

    /**
     * Both formatting and deletions are rendered in balloons.
     */
    /// <summary>
    /// Both formatting and deletions are rendered in balloons.
    /// </summary>
    public static final int FORMAT_AND_DELETE = 2;

    /**
     * Count of values; it must stay equal to the size of getValues when a constant is added.
     */
    public static final int length = 3;

    /**
     * Gets name of enum item.
     */
    public static String getName(int showInBalloons) {
        // Unknown values return a message string rather than throwing.
        switch (showInBalloons) {
            case NONE:
                return "NONE";
            case FORMAT:
                return "FORMAT";
            case FORMAT_AND_DELETE:
                return "FORMAT_AND_DELETE";
            default:
                return "Unknown ShowInBalloons value.";
        }
    }

    /**
     * Returns the mixed-case form, e.g. FORMAT_AND_DELETE gives "FormatAndDelete". fromName does
     * not accept these strings.
     */
    public static String toString(int showInBalloons) {
        switch (showInBalloons) {
            case ShowInBalloons.NONE:
                return "None";
            case ShowInBalloons.FORMAT:
                return "Format";
            case ShowInBalloons.FORMAT_AND_DELETE:
                return "FormatAndDelete";
            default:
                return "Unknown ShowInBalloons value.";
        }
    }

    /**
     * Converts a string representation of a value of ShowInBalloons enum into corresponding value of the enum.
     */
    public static int fromName(String showInBalloonsName) {
        // Matching is exact and case-sensitive. Null or any other text reaches the exception.
        if ("NONE".equals(showInBalloonsName)) {
            return NONE;
        }
        if ("FORMAT".equals(showInBalloonsName)) {
            return FORMAT;
        }
        if ("FORMAT_AND_DELETE".equals(showInBalloonsName)) {
            return FORMAT_AND_DELETE;
        }

        throw new IllegalArgumentException("Unknown ShowInBalloons name.");
    }

    /**
     * Returns all values of the ShowInBalloons enum as an array.
     */
    public static int[] getValues() {
        // A new array is built on every call, so a caller may change it without affecting others.
        return new int[]{
                NONE,
                FORMAT,
                FORMAT_AND_DELETE
        };
    }
}
