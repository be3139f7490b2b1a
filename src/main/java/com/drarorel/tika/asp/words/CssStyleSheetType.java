/*
 * Models a three-valued style sheet mode as int constants rather than a Java enum. Helpers map a
 * value to an upper-case name or to display text, and parse the upper-case name back. For the
 * three known values, getName and fromName are inverses.
 */
package com.drarorel.tika.asp.words;

/**
 * Specifies how style properties are exported when saving to CSS.
 */
public final class CssStyleSheetType
{
    /**
     * Inline styles.
     */
    public static final int INLINE = 0;


    /**
     * Creates embedded style sheet.
     */
    public static final int EMBEDDED = 1;


    /**
     * Creates external style sheet.
     */
    public static final int EXTERNAL = 2;


    /**
     * Count of defined values; it matches the size of the array from getValues, which lists 0, 1
     * and 2.
     */
    public static final int length = 3;

 
    private CssStyleSheetType()
    {
    }


    /**
     * Returns name of value.
     */
    public static String getName(int cssStyleSheetType)
    {
        switch (cssStyleSheetType)
        {
            case INLINE:
                return "INLINE";

            case EMBEDDED:
                return "EMBEDDED";

            case EXTERNAL:
                return "EXTERNAL";

            // An unknown int yields a message string rather than an exception, unlike fromName.
            default:
                return "Unknown CssStyleSheetType value.";
        }
    }


    public static String toString(int cssStyleSheetType)
    {
        switch (cssStyleSheetType)
        {
            case INLINE:
                return "Inline";

            case EMBEDDED:
                return "Embedded";

            case EXTERNAL:
                return "External";

            default:
                return "Unknown CssStyleSheetType value.";
        }
    }


    /**
     * Returns numeric value of named selector.
     */
    public static int fromName(String cssStyleSheetTypeName)
    {
        // Matching is exact and case-sensitive, so "Inline" from toString, or null, does not parse
        // and reaches the exception below.
        if ("INLINE".equals(cssStyleSheetTypeName))
        {
            return INLINE;
        }

        if ("EMBEDDED".equals(cssStyleSheetTypeName))
        {
            return EMBEDDED;
        }

        if ("EXTERNAL".equals(cssStyleSheetTypeName))
        {
            return EXTERNAL;
        }

        throw new IllegalArgumentException("Unknown CssStyleSheetType name.");
    }


    /**
     * Returns all values.
     */
    public static int[] getValues()
    {
        return new int[] { INLINE, EMBEDDED, EXTERNAL };
    }
}
