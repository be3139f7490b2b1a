/*
 * Defines paragraph outline levels as int constants, with helpers that convert between values,
 * upper-case names and display strings. The values are zero-based, so LEVEL_1 is 0 and LEVEL_9 is
 * 8, and BODY_TEXT is 9, one past the last heading level; length counts all ten. getName and
 * fromName are inverse mappings over the same names, while toString returns compact forms such as
 * Level1 and BodyText. Unknown values yield a fixed message, while unknown names throw
 * IllegalArgumentException.
 */
package tika.words;

/// <summary>
/// Represents outline level of a document paragraph.
/// </summary>
public final class OutlineLevel
{
    /**
     * Private constructor, so the class serves only as a holder of constants.
     */
    private OutlineLevel() { }

    /** The paragraph will be at outline level 1.*/
    public static final int LEVEL_1 = 0;
    /** The paragraph will be at outline level 2.*/
    public static final int LEVEL_2 = 1;
    /** The paragraph will be at outline level 3.*/
    public static final int LEVEL_3 = 2;
    /** The paragraph will be at outline level 4.*/
    public static final int LEVEL_4 = 3;
    /** The paragraph will be at outline level 5.*/
    public static final int LEVEL_5 = 4;
    /** The paragraph will be at outline level 6.*/
    public static final int LEVEL_6 = 5;
    /** The paragraph will be at outline level 7.*/
    public static final int LEVEL_7 = 6;
    /** The paragraph will be at outline level 8.*/
    public static final int LEVEL_8 = 7;
    /** The paragraph will be at outline level 9.*/
    public static final int LEVEL_9 = 8;
    /** The paragraph will be at body text level.*/
    public static final int BODY_TEXT = 9;

    /** The number of the OutlineLevel values. */
    public static final int length = 10;

    /// <summary>
    /// Returns the name of the specified OutlineLevel value.
    /// </summary>
    public static String getName(int outlineLevel)
    {
        // A value outside 0 to 9, for example 10 or -1, falls through to the unknown message, so
        // this method never throws.
        switch (outlineLevel)
        {
        case OutlineLevel.LEVEL_1:
            return "LEVEL_1";
        case OutlineLevel.LEVEL_2:
            return "LEVEL_2";
        case OutlineLevel.LEVEL_3:
            return "LEVEL_3";
        case OutlineLevel.LEVEL_4:
            return "LEVEL_4";
        case OutlineLevel.LEVEL_5:
            return "LEVEL_5";
        case OutlineLevel.LEVEL_6:
            return "LEVEL_6";
        case OutlineLevel.LEVEL_7:
            return "LEVEL_7";
        case OutlineLevel.LEVEL_8:
            return "LEVEL_8";
        case OutlineLevel.LEVEL_9:
            return "LEVEL_9";
        case OutlineLevel.BODY_TEXT:
            return "BODY_TEXT";
        }
        return "Unknown OutlineLevel value.";
    }

    /// <summary>
    /// Returns a string representation of the specified OutlineLevel value.
    /// </summary>
    public static String toString(int outlineLevel)
    {
        // Uses the same 0 to 9 mapping as getName but returns the compact form; for example, 9
        // gives "BodyText" where getName gives "BODY_TEXT".
        switch (outlineLevel)
        {
        case OutlineLevel.LEVEL_1:
            return "Level1";
        case OutlineLevel.LEVEL_2:
            return "Level2";
        case OutlineLevel.LEVEL_3:
            return "Level3";
        case OutlineLevel.LEVEL_4:
            return "Level4";
        case OutlineLevel.LEVEL_5:
            return "Level5";
        case OutlineLevel.LEVEL_6:
            return "Level6";
        case OutlineLevel.LEVEL_7:
            return "Level7";
        case OutlineLevel.LEVEL_8:
            return "Level8";
        case OutlineLevel.LEVEL_9:
            return "Level9";
        case OutlineLevel.BODY_TEXT:
            return "BodyText";
        }
        return "Unknown OutlineLevel value.";
    }

    /// <summary>
    /// Returns the value from corresponding name of the OutlineLevel enum.
    /// </summary>
    /// <exception cref="IllegalArgumentException"> when you trying to convert unknown name.</exception>
    public static int fromName(String outlineLevelName)
    {
        // Names are tested in sequence with exact, case-sensitive matches, so "Level1" from
        // toString, or null, reaches the exception.
        if ("LEVEL_1".equals(outlineLevelName))
        {
            return OutlineLevel.LEVEL_1;
        }
        if ("LEVEL_2".equals(outlineLevelName))
        {
            return OutlineLevel.LEVEL_2;
        }
        if ("LEVEL_3".equals(outlineLevelName))
        {
            return OutlineLevel.LEVEL_3;
        }
        if ("LEVEL_4".equals(outlineLevelName))
        {
            return OutlineLevel.LEVEL_4;
        }
        if ("LEVEL_5".equals(outlineLevelName))
        {
            return OutlineLevel.LEVEL_5;
        }
        if ("LEVEL_6".equals(outlineLevelName))
        {
            return OutlineLevel.LEVEL_6;
        }
        if ("LEVEL_7".equals(outlineLevelName))
        {
            return OutlineLevel.LEVEL_7;
        }
        if ("LEVEL_8".equals(outlineLevelName))
        {
            return OutlineLevel.LEVEL_8;
        }
        if ("LEVEL_9".equals(outlineLevelName))
        {
            return OutlineLevel.LEVEL_9;
        }
        if ("BODY_TEXT".equals(outlineLevelName))
        {
            return OutlineLevel.BODY_TEXT;
        }
        
        // Thrown for any input not matched above.
        throw new IllegalArgumentException("Unknown OutlineLevel name.");
    }

    public static int[] getValues()
    {
        // A new array on each call, ordered from LEVEL_1 to BODY_TEXT, so index i holds value i.
        return new int[]{LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6, LEVEL_7, LEVEL_8, LEVEL_9, BODY_TEXT};
    }
}
