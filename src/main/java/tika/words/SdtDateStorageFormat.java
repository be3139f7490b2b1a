package tika.words;

/// <summary>
/// Possible types of date representations that indicate how the value of a date picker content control
/// is stored.
/// </summary>
public final class SdtDateStorageFormat
{
    /**
     * Holds only int constants and static helpers, so it is never instantiated.
     */
    private SdtDateStorageFormat() { }
    /// <summary>
    /// Gets the name of an enum value.
    /// </summary>
    /// <param name="value">The value to get a name for.</param>
    /// <returns>The name of an enum value.</returns>
    public static String getName(int value)
    {
        // DEFAULT is an alias of DATE_TIME (both 1), so value 1 reports both names.
        switch (value)
        {
            case 0:
                return "DATE";
            case 1:
                return "DATE_TIME | DEFAULT";
            case 2:
                return "TEXT";
            default:
                return "Unknown SdtDateStorageFormat value.";
        }
    }

    /// <summary>
    /// Gets the user-friendly name (as opposed to enum name) of an enum value.
    /// </summary>
    /// <param name="value">The value to get a name for.</param>
    /// <returns>The user-friendly name of an enum value.</returns>
    public static String toString(int value)
    {
        switch (value)
        {
            case 0:
                return "Date";
            case 1:
                return "DateTime | Default";
            case 2:
                return "Text";
            default:
                return "Unknown SdtDateStorageFormat value.";
        }
    }

    /// <summary>
    /// Gets numeric value of enum by its name as string.
    /// </summary>
    /// <param name="name">The case-sensitive name of an enum value.</param>
    /// <returns>The numeric value of the enum member with the given name.</returns>
    public static int fromName(String name)
    {
        // DEFAULT is checked last but still maps to 1, the same as DATE_TIME. A null or unmatched
        // name throws.
        if ("DATE".equals(name))
            return 0;
        if ("DATE_TIME".equals(name))
            return 1;
        if ("TEXT".equals(name))
            return 2;
        if ("DEFAULT".equals(name))
            return 1;
        // No matching enum value found
        throw new IllegalArgumentException("Unknown SdtDateStorageFormat name.");
    }

    /// <summary>
    /// Indicates that the date is stored directly as a date value.
    /// </summary>
    public static final int DATE = 0;

    /// <summary>
    /// Indicates that the date is stored as a date with time.
    /// </summary>
    public static final int DATE_TIME = 1;

    /// <summary>
    /// Indicates that the date is stored in a text format.
    /// </summary>
    public static final int TEXT = 2;

    /// <summary>
    /// Indicates that the date is stored in the default format.
    /// <para>By default, stores a date with time.</para>
    /// </summary>
    public static final int DEFAULT = 1;

    /// <summary>Gets a value indicating how many members this enum has.</summary>
    public static final int length = 4;


    /// <summary>
    /// Gets values of this enum.
    /// </summary>
    /// <returns>The values of this enum.</returns>
    public static int[] getValues()
    {
        // Lists 1 twice (DATE_TIME, DEFAULT), so there are 4 entries for 3 distinct values,
        // matching length = 4.
        return new int[] {
                DATE,
                DATE_TIME,
                TEXT,
                DEFAULT,
        };
    }
}
