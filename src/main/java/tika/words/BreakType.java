package tika.words;

/**
 Specifies the type of break.*/
public final class BreakType
{
    /// <summary>
    /// A paragraph break.
    /// </summary>
    public final static int PARAGRAPH_BREAK = 0;
    /// <summary>
    /// A page break.
    /// </summary>
    public final static int PAGE_BREAK = 1;
    /// <summary>
    /// A column break.
    /// </summary>
    public final static int COLUMN_BREAK = 2;
    /// <summary>
    /// A continuous section break.
    /// </summary>
    public final static int SECTION_BREAK_CONTINUOUS = 3;
    /// <summary>
    /// A section break that starts the new section in a new column.
    /// </summary>
    public final static int SECTION_BREAK_NEW_COLUMN = 4;
    /// <summary>
    /// A section break that starts the new section on a new page.
    /// </summary>
    public final static int SECTION_BREAK_NEW_PAGE = 5;
    /// <summary>
    /// A section break that starts the new section on the next even page.
    /// </summary>
    public final static int SECTION_BREAK_EVEN_PAGE = 6;
    /// <summary>
    /// A section break that starts the new section on the next odd page.
    /// </summary>
    public final static int SECTION_BREAK_ODD_PAGE = 7;
    /// <summary>
    /// A line break within the same paragraph.
    /// </summary>
    public final static int LINE_BREAK = 8;

    /**
     * The values run from 0 to 8 with no gaps, so this count also works as an exclusive upper
     * bound for valid values.
     */
    public final static int length = 9;

    private BreakType()
    {
    }

    /**
     * Returns the constant's identifier, for example "SECTION_BREAK_NEW_PAGE" for 5. An unknown
     * value gives a message string, not an exception.
     */
    public static String getName(int value)
    {
        switch (value)
        {
        case PARAGRAPH_BREAK: return "PARAGRAPH_BREAK";
        case PAGE_BREAK: return "PAGE_BREAK";
        case COLUMN_BREAK: return "COLUMN_BREAK";
        case SECTION_BREAK_CONTINUOUS: return "SECTION_BREAK_CONTINUOUS";
        case SECTION_BREAK_NEW_COLUMN: return "SECTION_BREAK_NEW_COLUMN";
        case SECTION_BREAK_NEW_PAGE: return "SECTION_BREAK_NEW_PAGE";
        case SECTION_BREAK_EVEN_PAGE: return "SECTION_BREAK_EVEN_PAGE";
        case SECTION_BREAK_ODD_PAGE: return "SECTION_BREAK_ODD_PAGE";
        case LINE_BREAK: return "LINE_BREAK";
        default: return "Unknown BreakType value.";
        }
    }

    /**
     * Returns the mixed-case display form, for example "SectionBreakNewPage" for 5. It is not
     * accepted by fromName.
     */
    public static String toString(int value)
    {
        switch (value)
        {
        case PARAGRAPH_BREAK: return "ParagraphBreak";
        case PAGE_BREAK: return "PageBreak";
        case COLUMN_BREAK: return "ColumnBreak";
        case SECTION_BREAK_CONTINUOUS: return "SectionBreakContinuous";
        case SECTION_BREAK_NEW_COLUMN: return "SectionBreakNewColumn";
        case SECTION_BREAK_NEW_PAGE: return "SectionBreakNewPage";
        case SECTION_BREAK_EVEN_PAGE: return "SectionBreakEvenPage";
        case SECTION_BREAK_ODD_PAGE: return "SectionBreakOddPage";
        case LINE_BREAK: return "LineBreak";
        default: return "Unknown BreakType value.";
        }
    }

    /**
     * The match is exact and case-sensitive against the uppercase identifiers. Null and display
     * names throw IllegalArgumentException.
     */
    public static int fromName(String name)
    {
        if ("PARAGRAPH_BREAK".equals(name)) return PARAGRAPH_BREAK;
        if ("PAGE_BREAK".equals(name)) return PAGE_BREAK;
        if ("COLUMN_BREAK".equals(name)) return COLUMN_BREAK;
        if ("SECTION_BREAK_CONTINUOUS".equals(name)) return SECTION_BREAK_CONTINUOUS;
        if ("SECTION_BREAK_NEW_COLUMN".equals(name)) return SECTION_BREAK_NEW_COLUMN;
        if ("SECTION_BREAK_NEW_PAGE".equals(name)) return SECTION_BREAK_NEW_PAGE;
        if ("SECTION_BREAK_EVEN_PAGE".equals(name)) return SECTION_BREAK_EVEN_PAGE;
        if ("SECTION_BREAK_ODD_PAGE".equals(name)) return SECTION_BREAK_ODD_PAGE;
        if ("LINE_BREAK".equals(name)) return LINE_BREAK;
        throw new IllegalArgumentException("Unknown BreakType name.");
    }

    public static int[] getValues()
    {
        // A fresh array is returned on every call. Its order matches the numeric values 0 through
        // 8.
        return new int[] { PARAGRAPH_BREAK, PAGE_BREAK, COLUMN_BREAK, SECTION_BREAK_CONTINUOUS, SECTION_BREAK_NEW_COLUMN, SECTION_BREAK_NEW_PAGE, SECTION_BREAK_EVEN_PAGE, SECTION_BREAK_ODD_PAGE, LINE_BREAK };
    }
}
