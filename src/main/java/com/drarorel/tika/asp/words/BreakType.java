package com.drarorel.tika.asp.words;

/// <summary>
/// Specifies the type of a break.
/// </summary>
public final class BreakType
{
    /**
     * Constants-only holder: no instances are made, and the int values are used directly.
     */
    private BreakType()
    {}

    /// <summary>
    /// Ends one paragraph and starts another.
    /// </summary>
    public static final int PARAGRAPH_BREAK = 0;

    /// <summary>
    /// Explicit page break.
    /// </summary>
    public static final int PAGE_BREAK = 1;

    /// <summary>
    /// Ends a column of text and starts a new column.
    /// </summary>
    public static final int COLUMN_BREAK = 2;

    /// <summary>
    /// Starts a new section on the same page.
    /// </summary>
    public static final int SECTION_BREAK_CONTINUOUS = 3;

    /// <summary>
    /// Ends a section and starts a new section in the next column.
    /// </summary>
    public static final int SECTION_BREAK_NEW_COLUMN = 4;

    /// <summary>
    /// Ends a section of a page and starts a new section on the next page.
    /// </summary>
    public static final int SECTION_BREAK_NEW_PAGE = 5;

    /// <summary>
    /// Ends a section of a page and starts a new section on the next even page.
    /// </summary>
    public static final int SECTION_BREAK_EVEN_PAGE = 6;

    /// <summary>
    /// Ends a section of a page and starts a new section on the next odd page.
    /// </summary>
    public static final int SECTION_BREAK_ODD_PAGE = 7;

    /// <summary>
    /// Indicates a line break, which just ends the current line.
    /// </summary>
    public static final int LINE_BREAK = 8;

    /// <summary>
    /// Get a string which represents a member.
    /// </summary>
    public static String getName(int breakType)
    {
        // Returns the upper-case constant name, the only form fromName accepts. toString returns
        // the mixed-case form instead.
        switch (breakType)
        {
            case PARAGRAPH_BREAK:
                return "PARAGRAPH_BREAK";
            case PAGE_BREAK:
                return "PAGE_BREAK";
            case COLUMN_BREAK:
                return "COLUMN_BREAK";
            case SECTION_BREAK_CONTINUOUS:
                return "SECTION_BREAK_CONTINUOUS";
            case SECTION_BREAK_NEW_COLUMN:
                return "SECTION_BREAK_NEW_COLUMN";
            case SECTION_BREAK_NEW_PAGE:
                return "SECTION_BREAK_NEW_PAGE";
            case SECTION_BREAK_EVEN_PAGE:
                return "SECTION_BREAK_EVEN_PAGE";
            case SECTION_BREAK_ODD_PAGE:
                return "SECTION_BREAK_ODD_PAGE";
            case LINE_BREAK:
                return "LINE_BREAK";
        }

        // Unknown values return this message rather than throwing, unlike fromName.
        return "Unknown BreakType value.";
    }

    /// <summary>
    /// Get a string which represents a member.
    /// </summary>
    public static String toString(int breakType)
    {
        switch (breakType)
        {
            case PARAGRAPH_BREAK:
                return "ParagraphBreak";
            case PAGE_BREAK:
                return "PageBreak";
            case COLUMN_BREAK:
                return "ColumnBreak";
            case SECTION_BREAK_CONTINUOUS:
                return "SectionBreakContinuous";
            case SECTION_BREAK_NEW_COLUMN:
                return "SectionBreakNewColumn";
            case SECTION_BREAK_NEW_PAGE:
                return "SectionBreakNewPage";
            case SECTION_BREAK_EVEN_PAGE:
                return "SectionBreakEvenPage";
            case SECTION_BREAK_ODD_PAGE:
                return "SectionBreakOddPage";
            case LINE_BREAK:
                return "LineBreak";
        }

        return "Unknown BreakType value.";
    }

    /// <summary>
    /// Get value from string.
    /// </summary>
    public static int fromName(String breakTypeName)
    {
        // Exact, case-sensitive match on the getName form. Null, or a toString form such as
        // PageBreak, reaches the exception below.
        if ("PARAGRAPH_BREAK".equals(breakTypeName))
            return PARAGRAPH_BREAK;
        if ("PAGE_BREAK".equals(breakTypeName))
            return PAGE_BREAK;
        if ("COLUMN_BREAK".equals(breakTypeName))
            return COLUMN_BREAK;
        if ("SECTION_BREAK_CONTINUOUS".equals(breakTypeName))
            return SECTION_BREAK_CONTINUOUS;
        if ("SECTION_BREAK_NEW_COLUMN".equals(breakTypeName))
            return SECTION_BREAK_NEW_COLUMN;
        if ("SECTION_BREAK_NEW_PAGE".equals(breakTypeName))
            return SECTION_BREAK_NEW_PAGE;
        if ("SECTION_BREAK_EVEN_PAGE".equals(breakTypeName))
            return SECTION_BREAK_EVEN_PAGE;
        if ("SECTION_BREAK_ODD_PAGE".equals(breakTypeName))
            return SECTION_BREAK_ODD_PAGE;
        if ("LINE_BREAK".equals(breakTypeName))
            return LINE_BREAK;

        throw new IllegalArgumentException("Unknown BreakType name.");
    }

    /// <summary>
    /// Number of elements in this enum.
    /// </summary>
    public static final int length = 9;

    /// <summary>
    /// Get values of this enum.
    /// </summary>
    public static int[] getValues()
    {
        // Values run 0 to 8 with no gaps, so each sits at the index equal to its value, e.g.
        // LINE_BREAK (8) at index 8. The size must match length. A new constant needs an entry
        // here, in both switches and in fromName.
        int[] array = new int[9];

        array[0] = PARAGRAPH_BREAK;
        array[1] = PAGE_BREAK;
        array[2] = COLUMN_BREAK;
        array[3] = SECTION_BREAK_CONTINUOUS;
        array[4] = SECTION_BREAK_NEW_COLUMN;
        array[5] = SECTION_BREAK_NEW_PAGE;
        array[6] = SECTION_BREAK_EVEN_PAGE;
        array[7] = SECTION_BREAK_ODD_PAGE;
        array[8] = LINE_BREAK;

        return array;
    }
}
