/*
 * Maps the trailing-space handling codes 0 and 1 to and from names, with upper-case names from
 * getName and mixed-case names from toString.
 */
package tika.words;

/**
 * Specifies the behavior while reading trailing spaces at the ends of paragraphs and list items.
 */
public final class TxtTrailingSpacesOptions
{
    private TxtTrailingSpacesOptions()
    {
    }

    /**
     * Any code other than 0 or 1 returns an "Unknown" message string.
     */
    public static String getName(int value)
    {
        switch(value)
        {
            case 0:
                return "TRIM";
            case 1:
                return "PRESERVE";
            default:
                return "Unknown TxtTrailingSpacesOptions value.";
        }
    }

    /**
     * For example, 1 gives "Preserve" here but "PRESERVE" from getName.
     */
    public static String toString(int value)
    {
        switch (value)
        {
            case 0:
                return "Trim";
            case 1:
                return "Preserve";
            default:
                return "Unknown TxtTrailingSpacesOptions value.";
        }
    }

    /**
     * Exact case-sensitive match on the getName forms only; "Trim" throws.
     */
    public static int fromName(String name)
    {
        if ("TRIM".equals(name))
            return 0;
        if ("PRESERVE".equals(name))
            return 1;

        throw new IllegalArgumentException("Unknown TxtTrailingSpacesOptions name.");
    }

    /**
     * A new array is returned on each call.
     */
    public static int[] getValues()
    {
        return new int[]{
            TRIM,
            PRESERVE
        };
    }

    /**
     * Trailing spaces are trimmed.
     */
    public static final int TRIM = 0;
    /**
     * Trailing spaces are preserved as text.
     */
    public static final int PRESERVE = 1;
    /**
     * Number of constants, also one past the highest code.
     */
    public static final int length = 2;

}
