package com.drarorel.tika.asp.words;

/// <summary>
/// Specifies arrowhead length.
/// </summary>
public final class ArrowLength {
    private ArrowLength() {
    }

    /// <summary>
    /// Short arrowhead length.
    /// </summary>
    public static final int SHORT = 0;

    /// <summary>
    /// Medium arrowhead length.
    /// </summary>
    public static final int MEDIUM = 1;

    /// <summary>
    /// Long arrowhead length.
    /// </summary>
    public static final int LONG = 2;

    ///<summary>
    /// Default arrowhead length, which is SHORT.
    ///</summary>
    public static final int DEFAULT = SHORT;
    /// <summary>
    /// Returns the name of the specified value, or "Unknown" if the value is unknown.
    /// </summary>
    public static String getName(int arrowLength) {
        switch (arrowLength) {
            case 0:
                // SHORT and DEFAULT share the value 0, so one name covers both. Values outside
                // 0..2 give this message instead of throwing.
                return "SHORT | DEFAULT";
            case 1:
                return "MEDIUM";
            case 2:
                return "LONG";
            default:
                return "Unknown ArrowLength value.";
        }
    }

    /**
     * Returns the string.
     *
     * @param arrowLength The parameter.
     * @return The value.
     */
    public static String toString(int arrowLength) {
        switch (arrowLength) {
            case 0:
                // The display text is in mixed case and is not accepted by fromName. For example,
                // fromName("Short") throws.
                return "Short | Default";
            case 1:
                return "Medium";
            case 2:
                return "Long";
            default:
                return "Unknown ArrowLength value.";
        }
    }

    /// <summary>
    /// Gets the int value of an ArrowLength by name.
    /// </summary>
    /// <param name="arrowLengthName">The name of the value to get. Cannot be null or empty string.</param>
    /// <returns>Int value of the Arrowlength.</returns>
    public static int fromName(String arrowLengthName) {
        // Matching is exact and case-sensitive. The literal is on the left, so a null name falls
        // through to the exception instead of a NullPointerException.
        if ("SHORT".equals(arrowLengthName))
            return SHORT;
        else if ("MEDIUM".equals(arrowLengthName))
            return MEDIUM;
        else if ("LONG".equals(arrowLengthName))
            return LONG;
        else if (("DEFAULT").equals(arrowLengthName))
            return ArrowLength.DEFAULT;
        else
            throw new IllegalArgumentException("Unknown ArrowLength name.");
    }

    /// <summary>
    /// Returns an array containing all int values of the ArrowLength enum.
    /// </summary>
    public static int[] getValues() {
        // DEFAULT repeats SHORT, so 0 appears twice and the array has four entries. length must
        // match that count.
        return new int[]{SHORT, MEDIUM, LONG, DEFAULT};
    }

    public static final int length = 4;
}
