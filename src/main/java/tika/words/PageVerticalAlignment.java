package tika.words;

/**
 * Provides <code>final static</code> fields with integer values that specify
 *  the vertical alignment of text on the page.
 */
public final class PageVerticalAlignment {

    /**
     * Specifies that the text is aligned to the top. 
     */
    public static final int TOP = 0;
    /**
     * Specifies that the text is aligned to the center.
     */
    public static final int CENTER = 1;
    /**
     * Specifies that the text is justified.
     */
    public static final int JUSTIFY = 2;
    /**
     * Specifies that the text is aligned to the bottom.
     */
    public static final int BOTTOM = 3;

    /**
     * The number of elements of the {@code PageVerticalAlignment} enumeration. 
     */
    public static final int length = 4;

    /**
     * Holds constants only and is never instantiated.
     */
    private PageVerticalAlignment() 
    {

    }

    /**
     * Returns the name of the specified {@code pageVerticalAlignment} value.
     */
    public static String getName(int pageVerticalAlignment) {
        // Returns the constant's name, which fromName accepts. toString returns mixed-case text,
        // which fromName rejects.
        switch (pageVerticalAlignment) {
        case TOP:
            return "TOP";
        case CENTER:
            return "CENTER";
        case JUSTIFY:
            return "JUSTIFY";
        case BOTTOM:
            return "BOTTOM";
        default:
            // An unknown value returns this text instead of throwing.
            return "Unknown PageVerticalAlignment value.";
        }
    }

    /**
     * Returns the string representation of the specified {@code pageVerticalAlignment} value.
     */
    public static String toString(int pageVerticalAlignment) {
        switch (pageVerticalAlignment) {
        case TOP:
            return "Top";
        case CENTER:
            return "Center";
        case JUSTIFY:
            return "Justify";
        case BOTTOM:
            return "Bottom";
        default:
            return "Unknown PageVerticalAlignment value.";
        }
    }

    /**
     * Returns the {@code PageVerticalAlignment} which corresponds to the specified name.
     */
    public static int fromName(String pageVerticalAlignmentName) {
        // Matching is exact and case-sensitive. A null name matches nothing and ends in
        // IllegalArgumentException.
        if ("TOP".equals(pageVerticalAlignmentName))
            return TOP;
        if ("CENTER".equals(pageVerticalAlignmentName))
            return CENTER;
        if ("JUSTIFY".equals(pageVerticalAlignmentName))
            return JUSTIFY;
        if ("BOTTOM".equals(pageVerticalAlignmentName))
            return BOTTOM;

        throw new IllegalArgumentException("Unknown PageVerticalAlignment name.");
    }

    /**
     * Returns array that contains values of all elements of {@code PageVerticalAlignment} enumeration.
     */
    public static int[] getValues() {
        // Values are listed in name order, not numeric order.
        return new int[] { BOTTOM, CENTER, JUSTIFY, TOP };
    }
}
