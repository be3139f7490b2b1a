package tika.words;

/**
 Specifies alignment of every page in HTML fixed page save format.
 */
public final class HtmlFixedPageHorizontalAlignment
{
    /** Left alignment of all pages in HTML fixed page save format. */
    public static final int LEFT = 0;

    /** Center alignment of all pages in HTML fixed page save format. */
    public static final int CENTER = 1;

    /** Right alignment of all pages in HTML fixed page save format. */
    public static final int RIGHT = 2;

    private HtmlFixedPageHorizontalAlignment()
    {
    }

    /**
     * Returns the constant name, which fromName accepts back. An unknown value yields a message
     * string rather than an exception.
     */
    public static String getName(int htmlFixedPageHorizontalAlignment)
    {
        switch (htmlFixedPageHorizontalAlignment)
        {
            case HtmlFixedPageHorizontalAlignment.LEFT:
                return "LEFT";
            case HtmlFixedPageHorizontalAlignment.CENTER:
                return "CENTER";
            case HtmlFixedPageHorizontalAlignment.RIGHT:
                return "RIGHT";
            default:
                return "Unknown HtmlFixedPageHorizontalAlignment value.";
        }
    }

    /**
     * Display form only; fromName does not accept it.
     */
    public static String toString(int htmlFixedPageHorizontalAlignment)
    {
        switch (htmlFixedPageHorizontalAlignment)
        {
            case HtmlFixedPageHorizontalAlignment.LEFT:
                return "Left";
            case HtmlFixedPageHorizontalAlignment.CENTER:
                return "Center";
            case HtmlFixedPageHorizontalAlignment.RIGHT:
                return "Right";
            default:
                return "Unknown HtmlFixedPageHorizontalAlignment value.";
        }
    }

    /**
     * Exact, case-sensitive match. Null or any other string throws IllegalArgumentException.
     */
    public static int fromName(String htmlFixedPageHorizontalAlignmentName)
    {
        if ("LEFT".equals(htmlFixedPageHorizontalAlignmentName)) return HtmlFixedPageHorizontalAlignment.LEFT;
        if ("CENTER".equals(htmlFixedPageHorizontalAlignmentName)) return HtmlFixedPageHorizontalAlignment.CENTER;
        if ("RIGHT".equals(htmlFixedPageHorizontalAlignmentName)) return HtmlFixedPageHorizontalAlignment.RIGHT;
        throw new IllegalArgumentException("Unknown HtmlFixedPageHorizontalAlignment name.");
    }

    public static int[] getValues()
    {
        return new int[] {
			LEFT,
			CENTER,
			RIGHT,
			};
    }

    /**
     * Must equal the number of getValues entries. HtmlFixedSaveOptions maps each of these values
     * explicitly.
     */
    public static final int length = 3;
}
