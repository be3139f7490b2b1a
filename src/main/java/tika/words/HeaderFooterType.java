package tika.words;

/**
 Specifies the type of a {@link HeaderFooter} object.
 */
public final class HeaderFooterType
{
    /** Represents the header in even-numbered pages of the section. */
    public static final int HEADER_EVEN = 0;

    /** Represents the header in odd-numbered pages of the section. */
    public static final int HEADER_PRIMARY = 1;

    /** Represents the footer in even-numbered pages of the section. */
    public static final int FOOTER_EVEN = 2;

    /** Represents the footer in odd-numbered pages of the section. */
    public static final int FOOTER_PRIMARY = 3;

    /** Represents the header at the top of the first page of the section. */
    public static final int HEADER_FIRST = 4;

    /** Represents the footer at the bottom of the first page of the section. */
    public static final int FOOTER_FIRST = 5;

    private HeaderFooterType()
    {
    }

    /**
     * Returns the constant name as declared, which fromName accepts back. An unknown value yields
     * a message string instead of an exception.
     */
    public static String getName(int headerFooterType)
    {
        switch (headerFooterType)
        {
            case HeaderFooterType.HEADER_EVEN:
                return "HEADER_EVEN";
            case HeaderFooterType.HEADER_PRIMARY:
                return "HEADER_PRIMARY";
            case HeaderFooterType.FOOTER_EVEN:
                return "FOOTER_EVEN";
            case HeaderFooterType.FOOTER_PRIMARY:
                return "FOOTER_PRIMARY";
            case HeaderFooterType.HEADER_FIRST:
                return "HEADER_FIRST";
            case HeaderFooterType.FOOTER_FIRST:
                return "FOOTER_FIRST";
            default:
                return "Unknown HeaderFooterType value.";
        }
    }

    /**
     * Returns the mixed-case display form, which fromName does not accept.
     */
    public static String toString(int headerFooterType)
    {
        switch (headerFooterType)
        {
            case HeaderFooterType.HEADER_EVEN:
                return "HeaderEven";
            case HeaderFooterType.HEADER_PRIMARY:
                return "HeaderPrimary";
            case HeaderFooterType.FOOTER_EVEN:
                return "FooterEven";
            case HeaderFooterType.FOOTER_PRIMARY:
                return "FooterPrimary";
            case HeaderFooterType.HEADER_FIRST:
                return "HeaderFirst";
            case HeaderFooterType.FOOTER_FIRST:
                return "FooterFirst";
            default:
                return "Unknown HeaderFooterType value.";
        }
    }

    /**
     * Matching is exact and case-sensitive. Null or any other string throws
     * IllegalArgumentException.
     */
    public static int fromName(String headerFooterTypeName)
    {
        if ("HEADER_EVEN".equals(headerFooterTypeName)) return HeaderFooterType.HEADER_EVEN;
        if ("HEADER_PRIMARY".equals(headerFooterTypeName)) return HeaderFooterType.HEADER_PRIMARY;
        if ("FOOTER_EVEN".equals(headerFooterTypeName)) return HeaderFooterType.FOOTER_EVEN;
        if ("FOOTER_PRIMARY".equals(headerFooterTypeName)) return HeaderFooterType.FOOTER_PRIMARY;
        if ("HEADER_FIRST".equals(headerFooterTypeName)) return HeaderFooterType.HEADER_FIRST;
        if ("FOOTER_FIRST".equals(headerFooterTypeName)) return HeaderFooterType.FOOTER_FIRST;
        throw new IllegalArgumentException("Unknown HeaderFooterType name.");
    }

    /**
     * Ordered by numeric value 0 to 5. This differs from the header-first order used by
     * HeaderFooterCollection.linkToPrevious.
     */
    public static int[] getValues()
    {
        return new int[] {
			HEADER_EVEN,
			HEADER_PRIMARY,
			FOOTER_EVEN,
			FOOTER_PRIMARY,
			HEADER_FIRST,
			FOOTER_FIRST,
			};
    }

    /**
     * Must equal the number of getValues entries. Values run contiguously from 0, so length minus
     * one is the largest.
     */
    public static final int length = 6;
}
