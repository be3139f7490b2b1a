/*
 * Int constants 0 through 17 name the kinds of story in a document, from main text through
 * headers, footers and note separators, and length holds their count of 18. getName and fromName
 * convert between a value and its upper-case constant name. toString gives a camel-case display
 * form, and getValues lists every value in ascending order. Values are plain ints, so callers may
 * pass any number: the two string methods answer an unknown value with a fixed message, while
 * fromName throws.
 */
package com.drarorel.tika.asp.words;

/**
 * A shared constant enumerator.
 * <p>This class represents the type of document StoryType.</p>
*/
public final class StoryType {
	
	/**
	 * Private so that a class holding only static constants and helpers cannot be instantiated.
	 */
	private StoryType()
	{
	}
	
	/**
	 * Undefined story type.
	 */
	public final static int NONE = 0;
	
	
	
	/**
	 * Main text of the document.
	 */
	public final static int MAIN_TEXT = 1;
	
	
	
	/**
	 * Footnotes of the document.
	 */
	public final static int FOOTNOTES = 2;
	
	
	
	/**
	 * Endnotes of the document.
	 */
	public final static int ENDNOTES = 3;
	
	
	
	/**
	 * Comments of the document.
	 */
	public final static int COMMENTS = 4;
	
	
	
	
	/**
	 * Textbox of the document.
	 */
	public final static int TEXTBOX = 5;
	
	
	
	
	/**
	 * Header on even pages.
	 */
	public final static int EVEN_PAGES_HEADER = 6;
	
	
	
	
	/**
	 * Primary header.
	 */
	public final static int PRIMARY_HEADER = 7;
	
	
	
	
	/**
	 * Footer on even pages.
	 */
	public final static int EVEN_PAGES_FOOTER = 8;
	
	
	
	
	/**
	 * Primary footer.
	 */
	public final static int PRIMARY_FOOTER = 9;
	
	
	
	
	/**
	 * Header on the first page of a section.
	 */
	public final static int FIRST_PAGE_HEADER = 10;
	
	
	
	
	/**
	 * Footer on the first page of a section.
	 */
	public final static int FIRST_PAGE_FOOTER = 11;
	
	
	
	
	/**
	 * Footnote separator.
	 */
	public final static int FOOTNOTE_SEPARATOR = 12;
	
	
	
	
	/**
	 * Footnote continuation separator.
	 */
	public final static int FOOTNOTE_CONTINUATION_SEPARATOR = 13;
	
	
	
	
	/**
	 * Footnote continuation notice.
	 */
	public final static int FOOTNOTE_CONTINUATION_NOTICE = 14;
	
	
	
	
	/**
	 * Endnote separator.
	 */
	public final static int ENDNOTE_SEPARATOR = 15;
	
	
	
	
	/**
	 * Endnote continuation separator.
	 */
	public final static int ENDNOTE_CONTINUATION_SEPARATOR = 16;
	
	
	
	
	/**
	 * Endnote continuation notice.
	 */
	public final static int ENDNOTE_CONTINUATION_NOTICE = 17;
	
	
	/**
	 * Count of defined values; because they run without gaps from NONE at 0, it is also one past
	 * the highest value, so a value v is defined exactly when 0 <= v < length.
	 */
	public final static int length = 18;
	
	
	
	
	/**
	 * Returns the enum name the specified value.
	 */
 	public static String getName(int storyType)
	{
		// Each case returns the exact spelling of its constant, which is the form fromName accepts
		// back, e.g. 7 gives "PRIMARY_HEADER" and fromName("PRIMARY_HEADER") gives 7.
		switch (storyType)
		{
			case NONE:
				return "NONE";
			case MAIN_TEXT:
				return "MAIN_TEXT";
			case FOOTNOTES:
				return "FOOTNOTES";
			case ENDNOTES:
				return "ENDNOTES";
			case COMMENTS:
				return "COMMENTS";
			case TEXTBOX:
				return "TEXTBOX";
			case EVEN_PAGES_HEADER:
				return "EVEN_PAGES_HEADER";
			case PRIMARY_HEADER:
				return "PRIMARY_HEADER";
			case EVEN_PAGES_FOOTER:
				return "EVEN_PAGES_FOOTER";
			case PRIMARY_FOOTER:
				return "PRIMARY_FOOTER";
			case FIRST_PAGE_HEADER:
				return "FIRST_PAGE_HEADER";
			case FIRST_PAGE_FOOTER:
				return "FIRST_PAGE_FOOTER";
			case FOOTNOTE_SEPARATOR:
				return "FOOTNOTE_SEPARATOR";
			case FOOTNOTE_CONTINUATION_SEPARATOR:
				return "FOOTNOTE_CONTINUATION_SEPARATOR";
			case FOOTNOTE_CONTINUATION_NOTICE:
				return "FOOTNOTE_CONTINUATION_NOTICE";
			case ENDNOTE_SEPARATOR:
				return "ENDNOTE_SEPARATOR";
			case ENDNOTE_CONTINUATION_SEPARATOR:
				return "ENDNOTE_CONTINUATION_SEPARATOR";
			case ENDNOTE_CONTINUATION_NOTICE:
				return "ENDNOTE_CONTINUATION_NOTICE";
			// A value outside 0..17, such as -1 or 18, yields a message string rather than an
			// exception; passing that string to fromName throws.
			default:
				return "Unknown StoryType value.";
		}
	}

	/**
	 * Returns the string of the specified value.
	 */
 	public static String toString(int storyType)
	{
		// Same mapping as getName but in camel case, e.g. 13 gives
		// "FootnoteContinuationSeparator"; fromName does not accept these strings.
		switch (storyType)
		{
			case NONE:
				return "None";
			case MAIN_TEXT:
				return "MainText";
			case FOOTNOTES:
				return "Footnotes";
			case ENDNOTES:
				return "Endnotes";
			case COMMENTS:
				return "Comments";
			case TEXTBOX:
				return "Textbox";
			case EVEN_PAGES_HEADER:
				return "EvenPagesHeader";
			case PRIMARY_HEADER:
				return "PrimaryHeader";
			case EVEN_PAGES_FOOTER:
				return "EvenPagesFooter";
			case PRIMARY_FOOTER:
				return "PrimaryFooter";
			case FIRST_PAGE_HEADER:
				return "FirstPageHeader";
			case FIRST_PAGE_FOOTER:
				return "FirstPageFooter";
			case FOOTNOTE_SEPARATOR:
				return "FootnoteSeparator";
			case FOOTNOTE_CONTINUATION_SEPARATOR:
				return "FootnoteContinuationSeparator";
			case FOOTNOTE_CONTINUATION_NOTICE:
				return "FootnoteContinuationNotice";
			case ENDNOTE_SEPARATOR:
				return "EndnoteSeparator";
			case ENDNOTE_CONTINUATION_SEPARATOR:
				return "EndnoteContinuationSeparator";
			case ENDNOTE_CONTINUATION_NOTICE:
				return "EndnoteContinuationNotice";
			default:
				return "Unknown StoryType value.";
		}
	}

	/**
	 * Inverse of getName. The comparison is exact and case-sensitive, so "main_text" or "MainText"
	 * match nothing. Calling equals on the literal means a null name also matches nothing and
	 * reaches the exception instead of raising a NullPointerException.
	 */
	public static int fromName(String storyTypeName)
	{
		if ("NONE".equals(storyTypeName))
			return StoryType.NONE;
		if ("MAIN_TEXT".equals(storyTypeName))
			return StoryType.MAIN_TEXT;
		if ("FOOTNOTES".equals(storyTypeName))
			return StoryType.FOOTNOTES;
		if ("ENDNOTES".equals(storyTypeName))
			return StoryType.ENDNOTES;
		if ("COMMENTS".equals(storyTypeName))
			return StoryType.COMMENTS;
		if ("TEXTBOX".equals(storyTypeName))
			return StoryType.TEXTBOX;
		if ("EVEN_PAGES_HEADER".equals(storyTypeName))
			return StoryType.EVEN_PAGES_HEADER;
		if ("PRIMARY_HEADER".equals(storyTypeName))
			return StoryType.PRIMARY_HEADER;
		if ("EVEN_PAGES_FOOTER".equals(storyTypeName))
			return StoryType.EVEN_PAGES_FOOTER;
		if ("PRIMARY_FOOTER".equals(storyTypeName))
			return StoryType.PRIMARY_FOOTER;
		if ("FIRST_PAGE_HEADER".equals(storyTypeName))
			return StoryType.FIRST_PAGE_HEADER;
		if ("FIRST_PAGE_FOOTER".equals(storyTypeName))
			return StoryType.FIRST_PAGE_FOOTER;
		if ("FOOTNOTE_SEPARATOR".equals(storyTypeName))
			return StoryType.FOOTNOTE_SEPARATOR;
		if ("FOOTNOTE_CONTINUATION_SEPARATOR".equals(storyTypeName))
			return StoryType.FOOTNOTE_CONTINUATION_SEPARATOR;
		if ("FOOTNOTE_CONTINUATION_NOTICE".equals(storyTypeName))
			return StoryType.FOOTNOTE_CONTINUATION_NOTICE;
		if ("ENDNOTE_SEPARATOR".equals(storyTypeName))
			return StoryType.ENDNOTE_SEPARATOR;
		if ("ENDNOTE_CONTINUATION_SEPARATOR".equals(storyTypeName))
			return StoryType.ENDNOTE_CONTINUATION_SEPARATOR;
		if ("ENDNOTE_CONTINUATION_NOTICE".equals(storyTypeName))
			return StoryType.ENDNOTE_CONTINUATION_NOTICE;
		// Reached for null, for any name not spelled exactly as a constant, and for the message
		// string that getName returns for unknown values.
		throw new IllegalArgumentException("Unknown StoryType name.");
	}
	
	/**
	 * A new array is built on each call, so a caller may modify it without affecting other
	 * callers; index i holds value i, e.g. tempArray[5] is TEXTBOX, which is 5.
	 */
	public static int[] getValues()
	{
		// The size matches length. A new constant has to be added here, to both switches and to
		// fromName together.
		int[] tempArray = new int[18];
		tempArray[0] = NONE;
		tempArray[1] = MAIN_TEXT;
		tempArray[2] = FOOTNOTES;
		tempArray[3] = ENDNOTES;
		tempArray[4] = COMMENTS;
		tempArray[5] = TEXTBOX;
		tempArray[6] = EVEN_PAGES_HEADER;
		tempArray[7] = PRIMARY_HEADER;
		tempArray[8] = EVEN_PAGES_FOOTER;
		tempArray[9] = PRIMARY_FOOTER;
		tempArray[10] = FIRST_PAGE_HEADER;
		tempArray[11] = FIRST_PAGE_FOOTER;
		tempArray[12] = FOOTNOTE_SEPARATOR;
		tempArray[13] = FOOTNOTE_CONTINUATION_SEPARATOR;
		tempArray[14] = FOOTNOTE_CONTINUATION_NOTICE;
		tempArray[15] = ENDNOTE_SEPARATOR;
		tempArray[16] = ENDNOTE_CONTINUATION_SEPARATOR;
		tempArray[17] = ENDNOTE_CONTINUATION_NOTICE;
		return tempArray;
	}
}
