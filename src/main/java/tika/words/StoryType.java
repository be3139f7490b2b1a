/*
 * Enumerates story kinds as int codes 0 to 17 and converts them to and from strings. getName
 * returns the constant's own name, and toString returns a camel-cased display name, such as
 * PrimaryHeader for 7. fromName reverses getName only. For an unknown code, getName and toString
 * both return a fixed message instead of failing. fromName instead throws
 * IllegalArgumentException, including for null, since every comparison is literal.equals(name).
 */
package tika.words;

/** 
 * Specifies the type of a story. 
*/

public final class StoryType 
{
	/**
	 * The private constructor blocks instances; the class serves only through its static constants
	 * and helpers.
	 */
	private StoryType() 
	{
	}
	
    /**
     * The constants are declared out of numeric order: the footnote and endnote separator and
     * notice codes span 12 to 17, above the header and footer codes 6 to 11.
     */
    public final static int FOOTNOTE_CONTINUATION_NOTICE = 14;
    public final static int FOOTNOTE_SEPARATOR = 12;
    public final static int FOOTNOTE_CONTINUATION_SEPARATOR = 13;
    public final static int FIRST_PAGE_FOOTER = 11;
    public final static int FIRST_PAGE_HEADER = 10;
    public final static int PRIMARY_FOOTER = 9;
    public final static int EVEN_PAGES_FOOTER = 8;
    public final static int PRIMARY_HEADER = 7;
    public final static int EVEN_PAGES_HEADER = 6;
    public final static int TEXTBOX = 5;
    public final static int COMMENTS = 4;
    public final static int ENDNOTES = 3;
    public final static int FOOTNOTES = 2;
    public final static int MAIN_TEXT = 1;
    public final static int NONE = 0;
    public final static int ENDNOTE_SEPARATOR = 15;
    public final static int ENDNOTE_CONTINUATION_NOTICE = 17;
    public final static int ENDNOTE_CONTINUATION_SEPARATOR = 16;

    /**
     * One more than the highest code, 17; it also equals the number of constants because codes 0
     * to 17 are contiguous.
     */
    public final static int length = 18;
	
    /**
     * Returns the enum member name specified as a string.
     */
    public static String getName(int storyType)
    {
        // Each case maps one of the 18 codes; a code outside 0 to 17, such as 18 or -1, falls
        // through to the message below.
        switch (storyType)
        {
            case FOOTNOTE_CONTINUATION_NOTICE: return "FOOTNOTE_CONTINUATION_NOTICE";
            case FOOTNOTE_SEPARATOR: return "FOOTNOTE_SEPARATOR";
            case FOOTNOTE_CONTINUATION_SEPARATOR: return "FOOTNOTE_CONTINUATION_SEPARATOR";
            case FIRST_PAGE_FOOTER: return "FIRST_PAGE_FOOTER";
            case FIRST_PAGE_HEADER: return "FIRST_PAGE_HEADER";
            case PRIMARY_FOOTER: return "PRIMARY_FOOTER";
            case EVEN_PAGES_FOOTER: return "EVEN_PAGES_FOOTER";
            case PRIMARY_HEADER: return "PRIMARY_HEADER";
            case EVEN_PAGES_HEADER: return "EVEN_PAGES_HEADER";
            case TEXTBOX: return "TEXTBOX";
            case COMMENTS: return "COMMENTS";
            case ENDNOTES: return "ENDNOTES";
            case FOOTNOTES: return "FOOTNOTES";
            case MAIN_TEXT: return "MAIN_TEXT";
            case NONE: return "NONE";
            case ENDNOTE_SEPARATOR: return "ENDNOTE_SEPARATOR";
            case ENDNOTE_CONTINUATION_NOTICE: return "ENDNOTE_CONTINUATION_NOTICE";
            case ENDNOTE_CONTINUATION_SEPARATOR: return "ENDNOTE_CONTINUATION_SEPARATOR";
        }

        // The message is returned, not thrown, so a caller holding an out-of-range code gets a
        // string that matches no constant name.
        return "Unknown StoryType value.";
    }
	
    /**
     * Returns the display name of the enum member.
     */
    public static String toString(int storyType)
    {
        // Display names drop underscores and use camel case, so EVEN_PAGES_FOOTER (8) becomes
        // EvenPagesFooter.
        switch (storyType)
        {
            case FOOTNOTE_CONTINUATION_NOTICE: return "FootnoteContinuationNotice";
            case FOOTNOTE_SEPARATOR: return "FootnoteSeparator";
            case FOOTNOTE_CONTINUATION_SEPARATOR: return "FootnoteContinuationSeparator";
            case FIRST_PAGE_FOOTER: return "FirstPageFooter";
            case FIRST_PAGE_HEADER: return "FirstPageHeader";
            case PRIMARY_FOOTER: return "PrimaryFooter";
            case EVEN_PAGES_FOOTER: return "EvenPagesFooter";
            case PRIMARY_HEADER: return "PrimaryHeader";
            case EVEN_PAGES_HEADER: return "EvenPagesHeader";
            case TEXTBOX: return "Textbox";
            case COMMENTS: return "Comments";
            case ENDNOTES: return "Endnotes";
            case FOOTNOTES: return "Footnotes";
            case MAIN_TEXT: return "MainText";
            case NONE: return "None";
            case ENDNOTE_SEPARATOR: return "EndnoteSeparator";
            case ENDNOTE_CONTINUATION_NOTICE: return "EndnoteContinuationNotice";
            case ENDNOTE_CONTINUATION_SEPARATOR: return "EndnoteContinuationSeparator";
        }

        return "Unknown StoryType value.";
    }

	/**
	 * Matching is exact and case-sensitive against getName's output, so fromName(getName(9))
	 * returns 9 while fromName("PrimaryFooter") throws.
	 */
	public static int fromName(String name)
	{
		     if ("FOOTNOTE_CONTINUATION_NOTICE".equals(name)) return FOOTNOTE_CONTINUATION_NOTICE;
		else if ("FOOTNOTE_SEPARATOR".equals(name)) return FOOTNOTE_SEPARATOR;
		else if ("FOOTNOTE_CONTINUATION_SEPARATOR".equals(name)) return FOOTNOTE_CONTINUATION_SEPARATOR;
		else if ("FIRST_PAGE_FOOTER".equals(name)) return FIRST_PAGE_FOOTER;
		else if ("FIRST_PAGE_HEADER".equals(name)) return FIRST_PAGE_HEADER;
		else if ("PRIMARY_FOOTER".equals(name)) return PRIMARY_FOOTER;
		else if ("EVEN_PAGES_FOOTER".equals(name)) return EVEN_PAGES_FOOTER;
		else if ("PRIMARY_HEADER".equals(name)) return PRIMARY_HEADER;
		else if ("EVEN_PAGES_HEADER".equals(name)) return EVEN_PAGES_HEADER;
		else if ("TEXTBOX".equals(name)) return TEXTBOX;
		else if ("COMMENTS".equals(name)) return COMMENTS;
		else if ("ENDNOTES".equals(name)) return ENDNOTES;
		else if ("FOOTNOTES".equals(name)) return FOOTNOTES;
		else if ("MAIN_TEXT".equals(name)) return MAIN_TEXT;
		else if ("NONE".equals(name)) return NONE;
		else if ("ENDNOTE_SEPARATOR".equals(name)) return ENDNOTE_SEPARATOR;
		else if ("ENDNOTE_CONTINUATION_NOTICE".equals(name)) return ENDNOTE_CONTINUATION_NOTICE;
		else if ("ENDNOTE_CONTINUATION_SEPARATOR".equals(name)) return ENDNOTE_CONTINUATION_SEPARATOR;

		// Reached for any name not matched above, including null and the display names produced by
		// toString.
		throw new IllegalArgumentException("Unknown StoryType name.");
	}

	/** Returns an int array that holds all of the possible values of this enum. */
	public static int[] getValues()
	{
		// Builds a new array on each call, with codes in ascending order from 0 to 17, so
		// getValues()[i] equals i for every index.
		return new int[]
			{	
				NONE,	
				MAIN_TEXT,	
				FOOTNOTES,
				ENDNOTES,	
				COMMENTS,	
				TEXTBOX,	
				EVEN_PAGES_HEADER,
				PRIMARY_HEADER,	
				EVEN_PAGES_FOOTER,	
				PRIMARY_FOOTER,	
				FIRST_PAGE_HEADER,	
				FIRST_PAGE_FOOTER,	
				FOOTNOTE_SEPARATOR,	
				FOOTNOTE_CONTINUATION_SEPARATOR,	
				FOOTNOTE_CONTINUATION_NOTICE,	
				ENDNOTE_SEPARATOR,	
				ENDNOTE_CONTINUATION_SEPARATOR,	
				ENDNOTE_CONTINUATION_NOTICE,				
			};
	}
}
