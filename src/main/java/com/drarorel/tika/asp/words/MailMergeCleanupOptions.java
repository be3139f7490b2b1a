package com.drarorel.tika.asp.words;

import java.util.HashSet;
import java.util.Set;

/**
 	<p>Specifies which options are enabled during mail merge cleanup.</p>
*/
public final class MailMergeCleanupOptions
{
	/**
	Indicates no cleanup at the end of mail merge execution.
	*/
	public static final int NONE = 0;

	/**
	Indicates deleting empty paragraphs during mail merges.
	*/
	public static final int REMOVE_EMPTY_PARAGRAPHS = 1;

	/**
	Indicates deleting unused regions during mail merges.
	*/
	public static final int REMOVE_UNUSED_REGIONS = 2;

	/**
	Indicates deleting unused fields during mail merges.
	*/
	public static final int REMOVE_UNUSED_FIELDS = 4;

	/**
	Indicates deleting fields that contain mail merge fields after mail merges have been applied.
	*/
	public static final int REMOVE_CONTAINING_FIELDS = 8;

	/**
	Indicates deleting unchanged fields after mail merges have been applied.
	*/
	public static final int REMOVE_STATIC_FIELDS = 16;

	/**
	Indicates deleting rows with mail merge fields that do not have mapped data.
	*/
	public static final int REMOVE_EMPTY_TABLE_ROWS = 32;

	/**
	 * Holds only int constants and static helpers, so it is never instantiated.
	 */
	private MailMergeCleanupOptions()
	{
	}

	/**
 		<p>Returns the name of this enumeration value.</p>
 		
 		@param mailMergeCleanupOptions The enumeration value.
 		@return The name of this enumeration value.
	*/
	public static String getName(int mailMergeCleanupOptions)
	{
		String result;

		// The switch compares the whole value, so only single flags have a name here. A
		// combination such as 3 (REMOVE_EMPTY_PARAGRAPHS | REMOVE_UNUSED_REGIONS) falls to the
		// default text; use getNames for combined values.
		switch (mailMergeCleanupOptions)
		{
		case NONE:
			result = "NONE";
			break;
		case REMOVE_EMPTY_PARAGRAPHS:
			result = "REMOVE_EMPTY_PARAGRAPHS";
			break;
		case REMOVE_UNUSED_REGIONS:
			result = "REMOVE_UNUSED_REGIONS";
			break;
		case REMOVE_UNUSED_FIELDS:
			result = "REMOVE_UNUSED_FIELDS";
			break;
		case REMOVE_CONTAINING_FIELDS:
			result = "REMOVE_CONTAINING_FIELDS";
			break;
		case REMOVE_STATIC_FIELDS:
			result = "REMOVE_STATIC_FIELDS";
			break;
		case REMOVE_EMPTY_TABLE_ROWS:
			result = "REMOVE_EMPTY_TABLE_ROWS";
			break;
		default:
			result = "Unknown MailMergeCleanupOptions value.";
			break;
		}
		return result;
	}

	/**
 		<p>Returns the names of all flags set in the given value. "NONE" is always included.</p>
	*/
	public static Set<String> getNames(int mailMergeCleanupOptions)
	{
		// A HashSet, so the returned names come back in no particular order.
		Set<String> result = new HashSet<String>();
		// NONE (0) is named only for 0. For example, getNames(5) gives REMOVE_EMPTY_PARAGRAPHS and
		// REMOVE_UNUSED_FIELDS.
		if (mailMergeCleanupOptions == NONE)
			result.add("NONE");
		if ((REMOVE_EMPTY_PARAGRAPHS & mailMergeCleanupOptions) ==  REMOVE_EMPTY_PARAGRAPHS)
			result.add("REMOVE_EMPTY_PARAGRAPHS");
		if ((REMOVE_UNUSED_REGIONS & mailMergeCleanupOptions) ==  REMOVE_UNUSED_REGIONS)
			result.add("REMOVE_UNUSED_REGIONS");
		if ((REMOVE_UNUSED_FIELDS & mailMergeCleanupOptions) ==  REMOVE_UNUSED_FIELDS)
			result.add("REMOVE_UNUSED_FIELDS");
		if ((REMOVE_CONTAINING_FIELDS & mailMergeCleanupOptions) ==  REMOVE_CONTAINING_FIELDS)
			result.add("REMOVE_CONTAINING_FIELDS");
		if ((REMOVE_STATIC_FIELDS & mailMergeCleanupOptions) ==  REMOVE_STATIC_FIELDS)
			result.add("REMOVE_STATIC_FIELDS");
		if ((REMOVE_EMPTY_TABLE_ROWS & mailMergeCleanupOptions) ==  REMOVE_EMPTY_TABLE_ROWS)
			result.add("REMOVE_EMPTY_TABLE_ROWS");
		return result;
	}

	/**
 		<p>Returns the string representation of this enumeration value.</p>
 		
 		@param mailMergeCleanupOptions The enumeration value.
 		@return The string representation of this enumeration value.
	*/
	public static String toString(int mailMergeCleanupOptions)
	{
		String result;

		// Same single-value rule as getName: combined flags return the unknown text.
		switch (mailMergeCleanupOptions)
		{
		case NONE:
			result = "None";
			break;
		case REMOVE_EMPTY_PARAGRAPHS:
			result = "RemoveEmptyParagraphs";
			break;
		case REMOVE_UNUSED_REGIONS:
			result = "RemoveUnusedRegions";
			break;
		case REMOVE_UNUSED_FIELDS:
			result = "RemoveUnusedFields";
			break;
		case REMOVE_CONTAINING_FIELDS:
			result = "RemoveContainingFields";
			break;
		case REMOVE_STATIC_FIELDS:
			result = "RemoveStaticFields";
			break;
		case REMOVE_EMPTY_TABLE_ROWS:
			result = "RemoveEmptyTableRows";
			break;
		default:
			result = "Unknown MailMergeCleanupOptions value.";
			break;
		}
		return result;
	}

	/**
 		<p>Converts a string representation of a MailMergeCleanupOptions value and converts 
 		it to a MailMergeCleanupOptions value.</p>
 		
 		@param mailMergeCleanupOptionsName The string representation of the enumeration name.
 		@return The value represented by the string.
	*/
	public static int fromName(String mailMergeCleanupOptionsName)
	{
		int result;

		// Matching is exact and case-sensitive, so the toString forms such as "None" throw. A null
		// name matches nothing and also throws IllegalArgumentException.
		if ("NONE".equals(mailMergeCleanupOptionsName))
			result = NONE;
		else if ("REMOVE_EMPTY_PARAGRAPHS".equals(mailMergeCleanupOptionsName))
			result = REMOVE_EMPTY_PARAGRAPHS;
		else if ("REMOVE_UNUSED_REGIONS".equals(mailMergeCleanupOptionsName))
			result = REMOVE_UNUSED_REGIONS;
		else if ("REMOVE_UNUSED_FIELDS".equals(mailMergeCleanupOptionsName))
			result = REMOVE_UNUSED_FIELDS;
		else if ("REMOVE_CONTAINING_FIELDS".equals(mailMergeCleanupOptionsName))
			result = REMOVE_CONTAINING_FIELDS;
		else if ("REMOVE_STATIC_FIELDS".equals(mailMergeCleanupOptionsName))
			result = REMOVE_STATIC_FIELDS;
		else if ("REMOVE_EMPTY_TABLE_ROWS".equals(mailMergeCleanupOptionsName))
			result = REMOVE_EMPTY_TABLE_ROWS;
		else
			throw new IllegalArgumentException("Unknown MailMergeCleanupOptions name.");
		return result;
	}

	/**
	 * ORs together the flag for each name. An empty set gives 0 (NONE), and a null set throws
	 * NullPointerException. Any unknown name throws from fromName, so nothing partial is returned.
	 * Passing the result of getNames round-trips, because its extra "NONE" adds 0.
	 */
	public static int fromNames(Set<String> mailMergeCleanupOptionsNames)
	{
		int result = 0;
		for (String item : mailMergeCleanupOptionsNames)
		{
			result |= fromName(item);
		}
		return result;
	}

	/** 
		<p>Gets an array of ints that contains all the values of the MailMergeCleanupOptions 
		enumeration.</p>
		
		<p>The array is sorted from the lowest to the highest value.</p>
		
		@return Array of MailMergeCleanupOptions values.
	*/
	public static int[] getValues()
	{
		return new int[]
		{
			NONE,
			REMOVE_EMPTY_PARAGRAPHS,
			REMOVE_UNUSED_REGIONS,
			REMOVE_UNUSED_FIELDS,
			REMOVE_CONTAINING_FIELDS,
			REMOVE_STATIC_FIELDS,
			REMOVE_EMPTY_TABLE_ROWS
		};
	}

	/**
	 * Must equal the number of entries in getValues, currently seven.
	 */
	public static final int length = 7;
}
