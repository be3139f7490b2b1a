package tika.words;

/**
 * Specifies bookmark-obtaining mode for header and footer objects during Html (fixed page) saving.
 */
public final class HeaderFooterBookmarksExportMode
{
    /** No bookmarks are exported for header and footer. */
    public static final int NONE = 0;

    /** Exports bookmarks only for the first page header and footer in a section. */
    public static final int FIRST = 1;

    /** Exports bookmarks for all headers and footers in a section. */
    public static final int ALL = 2;

    private HeaderFooterBookmarksExportMode()
    {
    }

    /**
     * Returns the constant name as declared, which fromName accepts back. An unknown value yields
     * a message string instead of an exception.
     */
    public static String getName(int headerFooterBookmarksExportMode)
    {
        switch (headerFooterBookmarksExportMode)
        {
            case HeaderFooterBookmarksExportMode.NONE:
                return "NONE";
            case HeaderFooterBookmarksExportMode.FIRST:
                return "FIRST";
            case HeaderFooterBookmarksExportMode.ALL:
                return "ALL";
            default:
                return "Unknown HeaderFooterBookmarksExportMode value.";
        }
    }

    /**
     * Returns the mixed-case display form, which fromName does not accept.
     */
    public static String toString(int headerFooterBookmarksExportMode)
    {
        switch (headerFooterBookmarksExportMode)
        {
            case HeaderFooterBookmarksExportMode.NONE:
                return "None";
            case HeaderFooterBookmarksExportMode.FIRST:
                return "First";
            case HeaderFooterBookmarksExportMode.ALL:
                return "All";
            default:
                return "Unknown HeaderFooterBookmarksExportMode value.";
        }
    }

    /**
     * Matching is exact and case-sensitive. Null or any other string throws
     * IllegalArgumentException.
     */
    public static int fromName(String headerFooterBookmarksExportModeName)
    {
        if ("NONE".equals(headerFooterBookmarksExportModeName)) return HeaderFooterBookmarksExportMode.NONE;
        if ("FIRST".equals(headerFooterBookmarksExportModeName)) return HeaderFooterBookmarksExportMode.FIRST;
        if ("ALL".equals(headerFooterBookmarksExportModeName)) return HeaderFooterBookmarksExportMode.ALL;
        throw new IllegalArgumentException("Unknown HeaderFooterBookmarksExportMode name.");
    }

    public static int[] getValues()
    {
        return new int[] {
			NONE,
			FIRST,
			ALL,
			};
    }

    /**
     * Must equal the number of entries returned by getValues.
     */
    public static final int length = 3;
}
