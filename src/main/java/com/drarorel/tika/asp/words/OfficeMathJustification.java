package com.drarorel.tika.asp.words;

/**
 * Int constants stand in for an enum, so callers pass and store plain int values rather than
 * objects.
 */
public final class OfficeMathJustification
{
    /**
     The equation alignment defaults to the current justification.
     If display equations are in the same group, they will have the same alignment value on output.
     */
    public static final int CENTER_GROUP = 1;
    /**
     This object is centered.
     */
    public static final int CENTER = 2;
    /**
     This object is left-justified.
     */
    public static final int LEFT = 3;
    /**
     This object is right-justified.
     */
    public static final int RIGHT = 4;
    /**
     This object is inline with the text.
     */
    public static final int INLINE = 7;
    /**
     The equation alignment defaults to the current justification.
     Each display equation is treated separately and is aligned or placed inline as defined by the default.
     */
    public static final int DEFAULT = 1;
    /**
     * This counts the six names, not distinct values: CENTER_GROUP and DEFAULT share the value 1.
     */
    public static final int length = 6;

    private OfficeMathJustification() { }

    /**
     Returns the name of the enum field that has the specified value.
     */
    public static String getName(final int officeMathJustification) {
        switch (officeMathJustification) {
            case CENTER_GROUP:
                // Value 1 belongs to both CENTER_GROUP and DEFAULT, so one case serves both and
                // names them together.
                return "CENTER_GROUP | DEFAULT";
            case CENTER:
                return "CENTER";
            case LEFT:
                return "LEFT";
            case RIGHT:
                return "RIGHT";
            case INLINE:
                return "INLINE";
            default:
                return "Unknown OfficeMathJustification value.";
        }
    }

    /**
     Returns the string representation of the value.
     */
    public static String toString(final int officeMathJustification) {
        switch (officeMathJustification) {
            case CENTER_GROUP:
                return "CenterGroup | Default";
            case CENTER:
                return "Center";
            case LEFT:
                return "Left";
            case RIGHT:
                return "Right";
            case INLINE:
                return "Inline";
            default:
                return "Unknown OfficeMathJustification value.";
        }
    }

    /**
     Gets the value of the specified enum field name.
     */
    public static int fromName(final String officeMathJustificationName) {
        if ("CENTER_GROUP".equals(officeMathJustificationName)) {
            return CENTER_GROUP;
        }
        if ("CENTER".equals(officeMathJustificationName)) {
            return CENTER;
        }
        if ("LEFT".equals(officeMathJustificationName)) {
            return LEFT;
        }
        if ("RIGHT".equals(officeMathJustificationName)) {
            return RIGHT;
        }
        if ("INLINE".equals(officeMathJustificationName)) {
            return INLINE;
        }
        if ("DEFAULT".equals(officeMathJustificationName)) {
            return DEFAULT;
        }
        // A null name, an unlisted name, or the combined text returned by getName ends here.
        throw new IllegalArgumentException("Unknown OfficeMathJustification name.");
    }

    /**
     List of all values of the enum.
     */
    public static int[] getValues() {
        // Value 1 appears twice, once for each name that shares it, so the array has as many
        // entries as length.
        return new int[] { CENTER_GROUP, CENTER, LEFT, RIGHT, INLINE, DEFAULT };
    }
}
