package tika.words;

/// <summary>
/// Possible types of a calendar that is used for displaying dates.
/// </summary>
public final class SdtCalendarType
{
    /**
     * Holds only int constants and static helpers, so it is never instantiated.
     */
    private SdtCalendarType() { }
    /// <summary>
    /// Gets the name of an enum value.
    /// </summary>
    /// <param name="value">The value to get a name for.</param>
    /// <returns>The name of an enum value.</returns>
    public static String getName(int value)
    {
        // Value 0 is shared by DEFAULT and GREGORIAN, so both names are joined in one string. A
        // new constant needs a case here, in toString and in fromName, kept in step.
        switch (value)
        {
            case 0:
                return "DEFAULT | GREGORIAN";
            case 1:
                return "GREGORIAN_ARABIC";
            case 2:
                return "GREGORIAN_ME_FRENCH";
            case 3:
                return "GREGORIAN_US";
            case 4:
                return "GREGORIAN_XLIT_ENGLISH";
            case 5:
                return "GREGORIAN_XLIT_FRENCH";
            case 6:
                return "HEBREW";
            case 7:
                return "HIJRI";
            case 8:
                return "JAPAN";
            case 9:
                return "KOREA";
            case 10:
                return "NONE";
            case 11:
                return "SAKA";
            case 12:
                return "TAIWAN";
            case 13:
                return "THAI";
            // Values outside 0..13 get a message instead of an exception, so callers can't tell an
            // unknown value by catching.
            default:
                return "Unknown SdtCalendarType value.";
        }
    }

    /// <summary>
    /// Gets the user-friendly name (as opposed to enum name) of an enum value.
    /// </summary>
    /// <param name="value">The value to get a name for.</param>
    /// <returns>The user-friendly name of an enum value.</returns>
    public static String toString(int value)
    {
        // Uses the same numbering as getName. Only the spelling differs, e.g. 4 gives
        // "GregorianXlitEnglish" instead of "GREGORIAN_XLIT_ENGLISH".
        switch (value)
        {
            case 0:
                return "Default | Gregorian";
            case 1:
                return "GregorianArabic";
            case 2:
                return "GregorianMeFrench";
            case 3:
                return "GregorianUs";
            case 4:
                return "GregorianXlitEnglish";
            case 5:
                return "GregorianXlitFrench";
            case 6:
                return "Hebrew";
            case 7:
                return "Hijri";
            case 8:
                return "Japan";
            case 9:
                return "Korea";
            case 10:
                return "None";
            case 11:
                return "Saka";
            case 12:
                return "Taiwan";
            case 13:
                return "Thai";
            default:
                return "Unknown SdtCalendarType value.";
        }
    }

    /// <summary>
    /// Gets numeric value of enum by its name as string.
    /// </summary>
    /// <param name="name">The case-sensitive name of an enum value.</param>
    /// <returns>The numeric value of the enum member with the given name.</returns>
    public static int fromName(String name)
    {
        // DEFAULT and GREGORIAN both map to 0. The joined string that getName returns for 0 is not
        // accepted here and throws. Matching is case-sensitive, and a null name matches nothing
        // and throws.
        if ("DEFAULT".equals(name))
            return 0;
        if ("GREGORIAN".equals(name))
            return 0;
        if ("GREGORIAN_ARABIC".equals(name))
            return 1;
        if ("GREGORIAN_ME_FRENCH".equals(name))
            return 2;
        if ("GREGORIAN_US".equals(name))
            return 3;
        if ("GREGORIAN_XLIT_ENGLISH".equals(name))
            return 4;
        if ("GREGORIAN_XLIT_FRENCH".equals(name))
            return 5;
        if ("HEBREW".equals(name))
            return 6;
        if ("HIJRI".equals(name))
            return 7;
        if ("JAPAN".equals(name))
            return 8;
        if ("KOREA".equals(name))
            return 9;
        if ("NONE".equals(name))
            return 10;
        if ("SAKA".equals(name))
            return 11;
        if ("TAIWAN".equals(name))
            return 12;
        if ("THAI".equals(name))
            return 13;
        // No matching enum value found
        throw new IllegalArgumentException("Unknown SdtCalendarType name.");
    }

    /// <summary>Indicates that the structured document tag uses the default calendar type.</summary>
    public static final int DEFAULT = 0;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>GREGORIAN</c> calendar type.
    /// </summary>
    public static final int GREGORIAN = 0;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>GREGORIAN_ARABIC</c> calendar type.
    /// </summary>
    public static final int GREGORIAN_ARABIC = 1;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>GREGORIAN_ME_FRENCH</c> calendar type.
    /// </summary>
    public static final int GREGORIAN_ME_FRENCH = 2;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>GREGORIAN_US</c> calendar type.
    /// </summary>
    public static final int GREGORIAN_US = 3;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>GREGORIAN_XLIT_ENGLISH</c> calendar type.
    /// </summary>
    public static final int GREGORIAN_XLIT_ENGLISH = 4;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>GREGORIAN_XLIT_FRENCH</c> calendar type.
    /// </summary>
    public static final int GREGORIAN_XLIT_FRENCH = 5;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>HEBREW</c> calendar type.
    /// </summary>
    public static final int HEBREW = 6;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>HIJRI</c> calendar type.
    /// </summary>
    public static final int HIJRI = 7;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>JAPAN</c> calendar type.
    /// </summary>
    public static final int JAPAN = 8;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>KOREA</c> calendar type.
    /// </summary>
    public static final int KOREA = 9;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>NONE</c> calendar type.
    /// </summary>
    public static final int NONE = 10;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>SAKA</c> calendar type.
    /// </summary>
    public static final int SAKA = 11;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>TAIWAN</c> calendar type.
    /// </summary>
    public static final int TAIWAN = 12;

    /// <summary>
    /// Indicates that the structured document tag uses the <c>THAI</c> calendar type.
    /// </summary>
    public static final int THAI = 13;

    /// <summary>Gets a value indicating how many members this enum has.</summary>
    public static final int length = 15;


    /// <summary>
    /// Gets values of this enum.
    /// </summary>
    /// <returns>The values of this enum.</returns>
    public static int[] getValues()
    {
        // Returns a new array on each call, so callers may change it. It lists 0 twice (DEFAULT,
        // GREGORIAN), giving 15 entries for 14 distinct values, which matches length.
        return new int[] {
                DEFAULT,
                GREGORIAN,
                GREGORIAN_ARABIC,
                GREGORIAN_ME_FRENCH,
                GREGORIAN_US,
                GREGORIAN_XLIT_ENGLISH,
                GREGORIAN_XLIT_FRENCH,
                HEBREW,
                HIJRI,
                JAPAN,
                KOREA,
                NONE,
                SAKA,
                TAIWAN,
                THAI,
        };
    }
}
