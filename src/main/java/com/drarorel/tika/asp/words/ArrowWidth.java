package com.drarorel.tika.asp.words;

/// <summary>
/// Specifies arrowhead width.
/// </summary>
public final class ArrowWidth {
    private ArrowWidth() {
    }

    /// <summary>
    /// Narrow arrowhead width.
    /// </summary>
    public static final int NARROW = 0;

    /// <summary>
    /// Medium arrowhead width.
    /// </summary>
    public static final int MEDIUM = 1;

    /// <summary>
    /// Wide arrowhead width.
    /// </summary>
    public static final int WIDE = 2;

    ///<summary>
    /// Default arrowhead width, which is NARROW.
    ///</summary>
    public static final int DEFAULT = NARROW;
    /// <summary>
    /// Returns the name of the specified value, or "Unknown" if the value is unknown.
    /// </summary>
    public static String getName(int arrowWidth) {
        switch (arrowWidth) {
            case 0:
                // NARROW and DEFAULT share the value 0, so one name covers both. Values outside
                // 0..2 give this message instead of throwing.
                return "NARROW | DEFAULT";
            case 1:
                return "MEDIUM";
            case 2:
                return "WIDE";
            default:
                return "Unknown ArrowWidth value.";
        }
    }

    /**
     * Returns the string.
     *
     * @param arrowWidth The parameter.
     * @return The value.
     */
    public static String toString(int arrowWidth) {
        switch (arrowWidth) {
            case 0:
                // The mixed-case display text is not accepted by fromName. For example,
                // fromName("Wide") throws.
                return "Narrow | Default";
            case 1:
                return "Medium";
            case 2:
                return "Wide";
            default:
                return "Unknown ArrowWidth value.";
        }
    }

    /// <summary>
    /// Gets the int value of an ArrowWidth enum by name.
    /// </summary>
    /// <param name="arrowWidthName">The name of the value to get. Cannot be null or empty string.</param>
    /// <returns>int value of the ArrowWidth.</returns>
    public static int fromName(String arrowWidthName) {
        // Matching is exact and case-sensitive. The literal is on the left, so a null name ends in
        // the exception instead of a NullPointerException.
        if ("NARROW".equals(arrowWidthName))
            return NARROW;
        else if ("MEDIUM".equals(arrowWidthName))
            return MEDIUM;
        else if ("WIDE".equals(arrowWidthName))
            return WIDE;
        else if (("DEFAULT").equals(arrowWidthName))
            return ArrowWidth.DEFAULT;
        else
            throw new IllegalArgumentException("Unknown ArrowWidth name.");
    }

    /// <summary>
    /// Returns an array containing all int values of the ArrowWidth enum.
    /// </summary>
    public static int[] getValues() {
        // DEFAULT repeats NARROW, so 0 appears twice and the array has four entries. length must
        // match that count.
        return new int[]{NARROW, MEDIUM, WIDE, DEFAULT};
    }

    public static final int length = 4;
}
