package com.drarorel.tika.asp.words;

/**
 * Provides values that describe where a section starts.
 * <p>
 * This class also contains helper methods for each enumeration value.
 */
public final class SectionStart
{
    /** The section starts on the same page. */
    public static final int CONTINUOUS = 0;
    /** The section starts in a new column on the same page. */
    public static final int NEW_COLUMN = 1;
    /** The section starts on the next page. */
    public static final int NEW_PAGE = 2;
    /** The section starts on the next even numbered page. */
    public static final int EVEN_PAGE = 3;
    /** The section starts on the next odd numbered page. */
    public static final int ODD_PAGE = 4;
    /** The length of the enumeration. */
    public static final int length = 5;

    /**
     * Only static members are used, so the class cannot be instantiated.
     */
    private SectionStart()
    {
    }

    /**
     * Returns a const name that matches the specified integer.
     *
     * @param sectionStart The SectionStart value to convert to name.
     * @return The name.
     */
    public static String getName(int sectionStart)
    {
        switch (sectionStart)
        {
            case CONTINUOUS:
                return "CONTINUOUS";
            case NEW_COLUMN:
                return "NEW_COLUMN";
            case NEW_PAGE:
                return "NEW_PAGE";
            case EVEN_PAGE:
                return "EVEN_PAGE";
            case ODD_PAGE:
                return "ODD_PAGE";
            default:
                // Unknown values return this message rather than throwing, so passing the result
                // to fromName throws IllegalArgumentException.
                return "Unknown SectionStart value.";
        }
    }

    /**
     * Returns a string suitable for user presentation.
     *
     * @param sectionStart The SectionStart value to convert to string.
     * @return The string value.
     */
    public static String toString(int sectionStart)
    {
        switch (sectionStart)
        {
            case CONTINUOUS:
                // These display strings differ from the getName strings. fromName accepts only the
                // getName form, so "NewPage" is rejected.
                return "Continuous";
            case NEW_COLUMN:
                return "NewColumn";
            case NEW_PAGE:
                return "NewPage";
            case EVEN_PAGE:
                return "EvenPage";
            case ODD_PAGE:
                return "OddPage";
            default:
                return "Unknown SectionStart value.";
        }
    }

    /**
     * Converts from a string to an integer.
     *
     * @param sectionStartName The name of a SectionStart value.
     * @return The SectionStart value, an integer.
     */
    public static int fromName(String sectionStartName)
    {
        // The match is case-sensitive. A null name matches no branch and reaches the exception.
        if ("CONTINUOUS".equals(sectionStartName))
        {
            return CONTINUOUS;
        }
        else if ("NEW_COLUMN".equals(sectionStartName))
        {
            return NEW_COLUMN;
        }
        else if ("NEW_PAGE".equals(sectionStartName))
        {
            return NEW_PAGE;
        }
        else if ("EVEN_PAGE".equals(sectionStartName))
        {
            return EVEN_PAGE;
        }
        else if ("ODD_PAGE".equals(sectionStartName))
        {
            return ODD_PAGE;
        }
        else
        {
            throw new IllegalArgumentException("Unknown SectionStart name.");
        }
    }

    /**
    * Gets an array of values of the enumeration.
    *
    * @return An array of the SectionStart integers.
    */
    public static int[] getValues()
    {
        // A new array is built on each call, so callers may modify it. The order matches the
        // values 0 to 4, so each index equals its constant.
        return new int[] {
            CONTINUOUS,
            NEW_COLUMN,
            NEW_PAGE,
            EVEN_PAGE,
            ODD_PAGE
        };
    }
}
