/*
 * Defines the characters that mark structure in document text, such as cells, tabs, breaks and
 * field delimiters. Each is a char constant, and most have a one-character String counterpart for
 * use with string operations. Some names share a value, so those names cannot be told apart from
 * the text alone.
 */
package tika.words;

public class ControlChar
{
    public final static char CELL_CHAR = 0x07;
    public final static char TAB_CHAR = '\t';
    public final static char LINE_FEED_CHAR = '\n';
    public final static char LINE_BREAK_CHAR = 0x0B;
    public final static char PAGE_BREAK_CHAR = 0x0C;
    /**
     * Same value as PAGE_BREAK_CHAR, so a 0x0C in text cannot by itself show whether a page break
     * or a section break was meant.
     */
    public final static char SECTION_BREAK_CHAR = PAGE_BREAK_CHAR;
    public final static char PARAGRAPH_BREAK_CHAR = 0x0D;
    public final static char COLUMN_BREAK_CHAR = 0xE;
    public final static char FIELD_START_CHAR = 0x13;
    public final static char FIELD_SEPARATOR_CHAR = 0x14;
    public final static char FIELD_END_CHAR = 0x15;
    public final static char NON_BREAKING_HYPHEN_CHAR = 0x001E;
    public final static char OPTIONAL_HYPHEN_CHAR = 0x001F;
    public final static char SPACE_CHAR = 0x0020;
    public final static char NON_BREAKING_SPACE_CHAR = 0x00A0;
    public final static char DEFAULT_TEXT_INPUT_CHAR = 0x2002;
    
    private ControlChar() {}
    
    static String startOfHeading = String.valueOf((char) 0x0001);
    static String startOfText = String.valueOf((char) 0x0002);
    static String enquiry = String.valueOf((char) 0x0005);
    /**
     * The String fields are initialized in textual order, so each alias must stay below the field
     * it copies; moving one above would be an illegal forward reference.
     */
    public static String CELL = String.valueOf(CELL_CHAR);
    public static String TAB = String.valueOf(TAB_CHAR);
    public static String LF = String.valueOf(LINE_FEED_CHAR);
    public static String LINE_FEED = LF;
    public static String LINE_BREAK = String.valueOf(LINE_BREAK_CHAR);
    public static String PAGE_BREAK = String.valueOf(PAGE_BREAK_CHAR);
    public static String SECTION_BREAK = PAGE_BREAK;
    public static String CR = String.valueOf(PARAGRAPH_BREAK_CHAR);
    public static String PARAGRAPH_BREAK = CR;
    public static String COLUMN_BREAK = String.valueOf(COLUMN_BREAK_CHAR);
    /**
     * Two characters, 0x0D then 0x0A, built from the fields above.
     */
    public static String CR_LF = CR + LF;
    static String fieldStart = String.valueOf(FIELD_START_CHAR);
    static String fieldSeparator = String.valueOf(FIELD_SEPARATOR_CHAR);
    static String fieldEnd = String.valueOf(FIELD_END_CHAR);

    static
    {
        // Results are unused.
        String.valueOf('<');
        String.valueOf('>');
    }

    static String space = String.valueOf(' ');
    /**
     * Same character as NON_BREAKING_SPACE_CHAR, written as a literal instead of reusing the
     * constant.
     */
    public static String NON_BREAKING_SPACE = String.valueOf((char) 0x00A0);
    /**
     * Same value as NON_BREAKING_HYPHEN_CHAR; unicodeNonBreakingHyphen below is a different
     * character, 0x2011.
     */
    static String nonBreakingHyphen = String.valueOf((char) 0x001E);
    static String optionalHyphen = String.valueOf((char) 0x001F);
    static String unicodeNonBreakingHyphen = String.valueOf((char) 0x2011);
    static String softHyphen = String.valueOf((char) 0x00AD);
    /**
     * Same value as DEFAULT_TEXT_INPUT_CHAR.
     */
    static String enSpace = String.valueOf((char) 0x2002);
}
