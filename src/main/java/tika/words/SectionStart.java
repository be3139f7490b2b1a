package tika.words;

/**
 * Specifies the types of starting positions for sections of the document.
 */
public final class SectionStart {
    /**
     * Starts the new section on the same page.
     */
    public static final int CONTINUOUS = 0;

    /**
     * Starts the new section in the next column.
     */
    public static final int NEW_COLUMN = 1;

    /**
     * Starts the new section on the next page.
     */
    public static final int NEW_PAGE = 2;

    /**
     * Starts the new section on the next even page.
     */
    public static final int EVEN_PAGE = 3;

    /**
     * Starts the new section on the next odd page.
     */
    public static final int ODD_PAGE = 4;

    private SectionStart() {
    }

    /**
     * Returns the constant's identifier, which fromName accepts back. An unknown value yields a
     * message string rather than an exception.
     */
    public static String getName(int sectionStart) {
        switch (sectionStart) {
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
                return "Unknown SectionStart value.";
        }
    }

    /**
     * Gives the mixed-case form, for example "NewColumn". fromName does not accept these strings.
     */
    public static String toString(int sectionStart) {
        switch (sectionStart) {
            case CONTINUOUS:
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
     * Matching is exact and case-sensitive. Null or any other text falls through to the exception,
     * because the literal's equals returns false for null.
     */
    public static int fromName(String sectionStartName) {
        if ("CONTINUOUS".equals(sectionStartName))
            return CONTINUOUS;
        if ("NEW_COLUMN".equals(sectionStartName))
            return NEW_COLUMN;
        if ("NEW_PAGE".equals(sectionStartName))
            return NEW_PAGE;
        if ("EVEN_PAGE".equals(sectionStartName))
            return EVEN_PAGE;
        if ("ODD_PAGE".equals(sectionStartName))
            return ODD_PAGE;

        throw new IllegalArgumentException("Unknown SectionStart name.");
    }

    /**
     * Builds a new array on each call, in ascending value order, so callers may modify it freely.
     */
    public static int[] getValues() {
        return new int[] { CONTINUOUS, NEW_COLUMN, NEW_PAGE, EVEN_PAGE, ODD_PAGE };
    }

    /**
     * Must stay equal to the number of entries returned by getValues.
     */
    public static final int length = 5;
}
