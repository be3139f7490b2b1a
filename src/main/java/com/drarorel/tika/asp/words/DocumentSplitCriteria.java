package com.drarorel.tika.asp.words;

import java.util.HashSet;
import java.util.Set;

/**
 * Specifies the criteria by which a document is split into parts.
 */
public final class DocumentSplitCriteria
{
	/**
	 * The document will not be split and saved as one file.
	 */
	public static final int NONE = 0;

	/**
	 * The document will be split at page breaks.
	 */
	public static final int PAGE_BREAK = 1;

	/**
	 * The document will be split at column breaks.
	 */
	public static final int COLUMN_BREAK = 2;

	/**
	 * The document will be split at section breaks.
	 */
	public static final int SECTION_BREAK = 4;

	/**
	 * The document will be split at heading paragraphs.
	 */
	public static final int HEADING_PARAGRAPH = 8;

	/**
	 * Length of the members.
	 */
	public static final int length = 5;

	/**
	 * This is a static class. Construction is prohibited.
	 */
	private DocumentSplitCriteria()
	{
	}

	/**
	 * Returns member name of a DocumentSplitCriteria value.
	 */
	public static String getName(int documentSplitCriteria)
	{
		// Matches single values only. A combination such as 6 returns the unknown text, so use
		// getNames for combinations.
		switch (documentSplitCriteria)
		{
			case NONE:
				return "NONE";

			case PAGE_BREAK:
				return "PAGE_BREAK";

			case COLUMN_BREAK:
				return "COLUMN_BREAK";

			case SECTION_BREAK:
				return "SECTION_BREAK";

			case HEADING_PARAGRAPH:
				return "HEADING_PARAGRAPH";

			default: return "Unknown DocumentSplitCriteria value.";
		}
	}

	/**
	 * Returns a set of member names of a DocumentSplitCriteria value.
	 */
	public static Set<String> getNames(int documentSplitCriteria)
	{
	    // Each criterion is its own bit, so a mask yields one name per set bit. For example, 12
	    // gives SECTION_BREAK and HEADING_PARAGRAPH. Bits outside the four flags add nothing.
	    Set result = new HashSet();
	    if (documentSplitCriteria == NONE) result.add("NONE");
	    if ((PAGE_BREAK & documentSplitCriteria) == PAGE_BREAK) result.add("PAGE_BREAK");
	    if ((COLUMN_BREAK & documentSplitCriteria) == COLUMN_BREAK) result.add("COLUMN_BREAK");
	    if ((SECTION_BREAK & documentSplitCriteria) == SECTION_BREAK) result.add("SECTION_BREAK");
	    if ((HEADING_PARAGRAPH & documentSplitCriteria) == HEADING_PARAGRAPH) result.add("HEADING_PARAGRAPH");
	    
	    return result;
	}

	/**
	 * Returns string representation of a DocumentSplitCriteria value.
	 */
	public static String toString(int documentSplitCriteria)
	{
		// These spellings differ from getName, and only single values are recognized.
		switch (documentSplitCriteria)
		{
			case NONE:
				return "None";

			case PAGE_BREAK:
				return "PageBreak";

			case COLUMN_BREAK:
				return "ColumnBreak";

			case SECTION_BREAK:
				return "SectionBreak";

			case HEADING_PARAGRAPH:
				return "HeadingParagraph";

			default: return "Unknown DocumentSplitCriteria value.";
		}
	}

	/**
	 * Returns DocumentSplitCriteria value from a member name.
	 */
	public static int fromName(String documentSplitCriteriaName)
	{
		if ("NONE".equals(documentSplitCriteriaName)) return NONE;
		if ("PAGE_BREAK".equals(documentSplitCriteriaName)) return PAGE_BREAK;
		if ("COLUMN_BREAK".equals(documentSplitCriteriaName)) return COLUMN_BREAK;
		if ("SECTION_BREAK".equals(documentSplitCriteriaName)) return SECTION_BREAK;
		if ("HEADING_PARAGRAPH".equals(documentSplitCriteriaName)) return HEADING_PARAGRAPH;
		
		// Reached for null as well as unmatched text. Matching is exact and case-sensitive.
		throw new IllegalArgumentException("Unknown DocumentSplitCriteria name.");
	}
	
	/**
	 * Returns DocumentSplitCriteria value from a set of member names.
	 */
	public static int fromNames(Set<String> documentSplitCriteriaNames)
	{
		// The names are combined by OR, so duplicates are harmless and an empty set gives NONE.
		// Any unknown name throws and discards the partial result.
		int result = NONE;
		for (String name : documentSplitCriteriaNames)
		{
		    result |= fromName(name);
		}
		return result;
	}
	
	/**
	 * Returns identification number of each member.
	 */
	public static int[] getValues()
	{
	    // Returns a fresh array on each call.
	    return new int[] {
	            NONE,
	            PAGE_BREAK,
	            COLUMN_BREAK,
	            SECTION_BREAK,
	            HEADING_PARAGRAPH
	    };
	}
	
}
