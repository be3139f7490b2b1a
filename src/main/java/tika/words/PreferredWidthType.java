/*
 * Integer codes for preferred width types, numbered from 1, with static helpers mapping codes to
 * upper-case names, display names and back. PreferredWidth stores one of these codes, turns a
 * declared 0 into AUTO, and divides its raw value by 50 for PERCENT or 20 for POINTS.
 */
package tika.words;

/**
 Specifies available types of a preferred cell width.
 */
public final class PreferredWidthType
{
    /**
     Automatically fit cell contents to table window.
     */
    public static final int AUTO = 1;

    /**
     Specify percent for the cell width.
     */
    public static final int PERCENT = 2;

    /**
     Specify cell width in points.
     */
    public static final int POINTS = 3;

    /**
     * Counts the three codes; since numbering starts at 1, this equals the largest code rather
     * than one past it.
     */
    public static final int length = 3;

    private PreferredWidthType()
    {
    }

    public static String getName(int preferredWidthType)
    {
        switch (preferredWidthType)
        {
            case 1:
                return "AUTO";
            case 2:
                return "PERCENT";
            case 3:
                return "POINTS";
            default:
                return "Unknown PreferredWidthType value.";
        }
    }

    public static String toString(int preferredWidthType)
    {
        switch (preferredWidthType)
        {
            case 1:
                return "Auto";
            case 2:
                return "Percent";
            case 3:
                return "Points";
            default:
                return "Unknown PreferredWidthType value.";
        }
    }

    public static int fromName(String preferredWidthTypeName)
    {
        if ("AUTO".equals(preferredWidthTypeName))
            return 1;
        if ("PERCENT".equals(preferredWidthTypeName))
            return 2;
        if ("POINTS".equals(preferredWidthTypeName))
            return 3;
        // Only exact upper-case names match; a null or mixed-case name such as "Points" throws.
        throw new IllegalArgumentException("Unknown PreferredWidthType name.");
    }

    public static int[] getValues()
    {
        return new int[]{
                1, 2, 3
        };
    }
}
