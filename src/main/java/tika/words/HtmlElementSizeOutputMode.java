package tika.words;

/**
 Specifies cases in which <c>height</c> and <c>width</c> style values of a {@link Shape} are rendered. 
 */
public final class HtmlElementSizeOutputMode
{
    /** Render <c>height</c> and <c>width</c> style values of a shape in all cases (absolute and relative). */
    public static final int ALL = 0;

    /** Render <c>height</c> and <c>width</c> style values of a shape only in cases of using relative dimensions. */
    public static final int RELATIVE_ONLY = 1;

    /** Do not render <c>height</c> and <c>width</c> style values of a shape at all. */
    public static final int NONE = 2;

    private HtmlElementSizeOutputMode()
    {
    }

    /**
     * Returns the constant name, which fromName accepts back. An unknown value yields a message
     * string rather than an exception.
     */
    public static String getName(int htmlElementSizeOutputMode)
    {
        switch (htmlElementSizeOutputMode)
        {
            case HtmlElementSizeOutputMode.ALL:
                return "ALL";
            case HtmlElementSizeOutputMode.RELATIVE_ONLY:
                return "RELATIVE_ONLY";
            case HtmlElementSizeOutputMode.NONE:
                return "NONE";
            default:
                return "Unknown HtmlElementSizeOutputMode value.";
        }
    }

    /**
     * Display form only; fromName does not accept it.
     */
    public static String toString(int htmlElementSizeOutputMode)
    {
        switch (htmlElementSizeOutputMode)
        {
            case HtmlElementSizeOutputMode.ALL:
                return "All";
            case HtmlElementSizeOutputMode.RELATIVE_ONLY:
                return "RelativeOnly";
            case HtmlElementSizeOutputMode.NONE:
                return "None";
            default:
                return "Unknown HtmlElementSizeOutputMode value.";
        }
    }

    /**
     * Exact, case-sensitive match. Null or any other string throws IllegalArgumentException.
     */
    public static int fromName(String htmlElementSizeOutputModeName)
    {
        if ("ALL".equals(htmlElementSizeOutputModeName)) return HtmlElementSizeOutputMode.ALL;
        if ("RELATIVE_ONLY".equals(htmlElementSizeOutputModeName)) return HtmlElementSizeOutputMode.RELATIVE_ONLY;
        if ("NONE".equals(htmlElementSizeOutputModeName)) return HtmlElementSizeOutputMode.NONE;
        throw new IllegalArgumentException("Unknown HtmlElementSizeOutputMode name.");
    }

    public static int[] getValues()
    {
        return new int[] {
			ALL,
			RELATIVE_ONLY,
			NONE,
			};
    }

    /**
     * Must equal the number of getValues entries.
     */
    public static final int length = 3;
}
