package tika.words;

/**
 * The mode for text export options for headers and footers.
 */
public final class TxtExportHeadersFootersMode
{
    private TxtExportHeadersFootersMode()
    {
    }

    /**
     * An unknown value returns a message text instead of throwing.
     */
    public static String getName(int value)
    {
        switch(value)
        {
            case 0:
                return "NONE";
            case 1:
                return "PRIMARY_ONLY";
            case 2:
                return "ALL_AT_END";
            default:
                return "Unknown TxtExportHeadersFootersMode value.";
        }
    }

    public static String toString(int value)
    {
        switch (value)
        {
            case 0:
                return "None";
            case 1:
                return "PrimaryOnly";
            case 2:
                return "AllAtEnd";
            default:
                return "Unknown TxtExportHeadersFootersMode value.";
        }
    }

    /**
     * Matches the getName forms exactly and case-sensitively. Null or any other text throws.
     */
    public static int fromName(String name)
    {
        if ("NONE".equals(name))
            return 0;
        if ("PRIMARY_ONLY".equals(name))
            return 1;
        if ("ALL_AT_END".equals(name))
            return 2;

        throw new IllegalArgumentException("Unknown TxtExportHeadersFootersMode name.");
    }

    public static int[] getValues()
    {
        // A new array on every call, in ascending value order.
        return new int[]{
            NONE,
            PRIMARY_ONLY,
            ALL_AT_END
        };
    }

    /**
     * Headers and footers are not exported.
     */
    public static final int NONE = 0;
    /**
     * Only the primary headers and footers of each section are exported.
     */
    public static final int PRIMARY_ONLY = 1;
    /**
     * Headers and footers of all sections are exported at the end of the document.
     */
    public static final int ALL_AT_END = 2;
    /**
     * Must equal the number of entries returned by getValues.
     */
    public static final int length = 3;

}
