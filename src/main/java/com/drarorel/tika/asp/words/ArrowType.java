package com.drarorel.tika.asp.words;

/// <summary>
/// Specifies arrowhead type.
/// </summary>
public final class ArrowType {
    private ArrowType() {
    }

    /// <summary>
    /// No arrowhead.
    /// </summary>
    public static final int NONE = 0;

    /// <summary>
    /// Simple arrowhead.
    /// </summary>
    public static final int ARROW = 1;

    /// <summary>
    /// Stealth arrowhead.
    /// </summary>
    public static final int STEALTH = 2;

    /// <summary>
    /// Diamond arrowhead.
    /// </summary>
    public static final int DIAMOND = 3;

    /// <summary>
    /// Oval arrowhead.
    /// </summary>
    public static final int OVAL = 4;

    /// <summary>
    /// Open arrowhead.
    /// </summary>
    public static final int OPEN = 5;

    ///<summary>
    /// Default arrowhead type, which is NONE.
    ///</summary>
    public static final int DEFAULT = NONE;
    /// <summary>
    /// Returns the name of the specified value, or "Unknown" if the value is unknown.
    /// </summary>
    public static String getName(int arrowType) {
        switch (arrowType) {
            case 0:
                // NONE and DEFAULT share the value 0, so one name covers both. Values outside 0..5
                // give this message instead of throwing.
                return "NONE | DEFAULT";
            case 1:
                return "ARROW";
            case 2:
                return "STEALTH";
            case 3:
                return "DIAMOND";
            case 4:
                return "OVAL";
            case 5:
                return "OPEN";
            default:
                return "Unknown ArrowType value.";
        }
    }

    /**
     * Returns the string.
     *
     * @param arrowType The parameter.
     * @return The value.
     */
    public static String toString(int arrowType) {
        switch (arrowType) {
            case 0:
                // The mixed-case display text is not accepted by fromName. For example,
                // fromName("Stealth") throws.
                return "None | Default";
            case 1:
                return "Arrow";
            case 2:
                return "Stealth";
            case 3:
                return "Diamond";
            case 4:
                return "Oval";
            case 5:
                return "Open";
            default:
                return "Unknown ArrowType value.";
        }
    }

    /// <summary>
    /// Gets the int value of an ArrowType enum by name.
    /// </summary>
    /// <param name="arrowTypeName">The name of the value to get. Cannot be null or empty string.</param>
    /// <returns>int value of an ArrowType.</returns>
    public static int fromName(String arrowTypeName) {
        // Matching is exact and case-sensitive. The literal is on the left, so a null name falls
        // through to the exception instead of a NullPointerException.
        if ("NONE".equals(arrowTypeName))
            return NONE;
        else if ("ARROW".equals(arrowTypeName))
            return ARROW;
        else if ("STEALTH".equals(arrowTypeName))
            return STEALTH;
        else if ("DIAMOND".equals(arrowTypeName))
            return DIAMOND;
        else if ("OVAL".equals(arrowTypeName))
            return OVAL;
        else if ("OPEN".equals(arrowTypeName))
            return OPEN;
        else if (("DEFAULT").equals(arrowTypeName))
            return ArrowType.DEFAULT;
        else
            throw new IllegalArgumentException("Unknown ArrowType name.");
    }

    /// <summary>
    /// Returns an array containing all int values of the ArrowType enum.
    /// </summary>
    public static int[] getValues() {
        // DEFAULT repeats NONE, so 0 appears twice and the array holds seven entries for six
        // distinct values. length must match that count.
        return new int[]{NONE, ARROW, STEALTH, DIAMOND, OVAL, OPEN, DEFAULT};
    }

    public static final int length = 7;
}
