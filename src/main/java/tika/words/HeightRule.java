package tika.words;

/**
 Specifies the height rule for a table row.
 */
public final class HeightRule
{
    /** The row or frame height is at least the specified value. Specifies the minimum row height. */
    public static final int AT_LEAST = 0;

    /** The row or frame height is the exact value specified. Specifies the exact row height. */
    public static final int EXACTLY = 1;

    /** Automatically determine the row height based on the contents of the row.  */
    public static final int AUTO = 2;

    private HeightRule()
    {
    }

    /**
     * Returns the constant name, which fromName accepts back. An unknown value yields a message
     * string, not an exception.
     */
    public static String getName(int heightRule)
    {
        switch (heightRule)
        {
            case HeightRule.AT_LEAST:
                return "AT_LEAST";
            case HeightRule.EXACTLY:
                return "EXACTLY";
            case HeightRule.AUTO:
                return "AUTO";
            default:
                return "Unknown HeightRule value.";
        }
    }

    /**
     * Display form only; fromName does not accept it.
     */
    public static String toString(int heightRule)
    {
        switch (heightRule)
        {
            case HeightRule.AT_LEAST:
                return "AtLeast";
            case HeightRule.EXACTLY:
                return "Exactly";
            case HeightRule.AUTO:
                return "Auto";
            default:
                return "Unknown HeightRule value.";
        }
    }

    /**
     * Exact, case-sensitive match. Null or any other string throws.
     */
    public static int fromName(String heightRuleName)
    {
        if ("AT_LEAST".equals(heightRuleName)) return HeightRule.AT_LEAST;
        if ("EXACTLY".equals(heightRuleName)) return HeightRule.EXACTLY;
        if ("AUTO".equals(heightRuleName)) return HeightRule.AUTO;
        throw new IllegalArgumentException("Unknown HeightRule name.");
    }

    public static int[] getValues()
    {
        return new int[] {
			AT_LEAST,
			EXACTLY,
			AUTO,
			};
    }

    /**
     * Must equal the number of getValues entries.
     */
    public static final int length = 3;
}
