/*
 * Defines the mail merge cleanup choices as int bit flags that callers combine with bitwise OR,
 * and converts between those ints and their text names. getName and toString map one exact value
 * to an upper-case or CamelCase label, getNames and fromNames handle combined masks, fromName
 * parses a single upper-case name, and getValues lists every constant.
 */
package tika.words;

import java.util.HashSet;
import java.util.Set;

public final class MailMergeCleanupOptions
{
	/**
	No cleanup.
	*/
	public static final int NONE = 0;

	/**
	Removes paragraphs containing only mail merge fields that had no data.
	*/
	public static final int REMOVE_EMPTY_PARAGRAPHS = 0x01;

	/**
	Removes mail merge regions that had no data.
	*/
	public static final int REMOVE_UNUSED_REGIONS = 0x02;

	/**
	Removes mail merge fields that had no data.
	*/
	public static final int REMOVE_UNUSED_FIELDS = 0x04;

	/**
	Removes mail merge fields that contain fields as children.
	*/
	public static final int REMOVE_CONTAINING_FIELDS = 0x08;

	/**
	Removes mail merge fields that have static field code.
	*/
	public static final int REMOVE_STATIC_FIELDS = 0x10;

	/**
	Removes table rows where all field merges had no data.
	*/
	public static final int REMOVE_EMPTY_TABLE_ROWS = 0x20;

	/**
	 * Counts the seven constants from NONE through REMOVE_EMPTY_TABLE_ROWS and equals the size of
	 * the array getValues returns; it is not the highest bit value, which is 0x20.
	 */
	public static final int length = 7;

	private MailMergeCleanupOptions() {}

	public static String getName(int mailMergeCleanupOptions)
	{
		// Matches only a single exact value, so a combined mask such as 0x03 falls through to the
		// default and yields the unknown-value text instead of an exception.
		switch (mailMergeCleanupOptions)
		{
			case MailMergeCleanupOptions.NONE:
				return "NONE";

			case MailMergeCleanupOptions.REMOVE_EMPTY_PARAGRAPHS:
				return "REMOVE_EMPTY_PARAGRAPHS";

			case MailMergeCleanupOptions.REMOVE_UNUSED_REGIONS:
				return "REMOVE_UNUSED_REGIONS";

			case MailMergeCleanupOptions.REMOVE_UNUSED_FIELDS:
				return "REMOVE_UNUSED_FIELDS";

			case MailMergeCleanupOptions.REMOVE_CONTAINING_FIELDS:
				return "REMOVE_CONTAINING_FIELDS";

			case MailMergeCleanupOptions.REMOVE_STATIC_FIELDS:
				return "REMOVE_STATIC_FIELDS";

			case MailMergeCleanupOptions.REMOVE_EMPTY_TABLE_ROWS:
				return "REMOVE_EMPTY_TABLE_ROWS";

			default:
				return "Unknown MailMergeCleanupOptions value.";
		}
	}

	public static Set<String> getNames(int mailMergeCleanupOptions)
	{
		// A HashSet keeps no order, so callers must not rely on the order in which names come out.
		Set<String> names = new HashSet<String>();

		if ((MailMergeCleanupOptions.NONE & mailMergeCleanupOptions) == MailMergeCleanupOptions.NONE)
		{
			names.add("NONE");
		}
		// Each test keeps a name only when every bit of that flag is present in the input: for
		// 0x05, REMOVE_EMPTY_PARAGRAPHS (0x01) and REMOVE_UNUSED_FIELDS (0x04) pass while
		// REMOVE_UNUSED_REGIONS (0x02) gives 0 and fails. Bits outside 0x3F are ignored without
		// error.
		if ((MailMergeCleanupOptions.REMOVE_EMPTY_PARAGRAPHS & mailMergeCleanupOptions) == MailMergeCleanupOptions.REMOVE_EMPTY_PARAGRAPHS)
		{
			names.add("REMOVE_EMPTY_PARAGRAPHS");
		}
		if ((MailMergeCleanupOptions.REMOVE_UNUSED_REGIONS & mailMergeCleanupOptions) == MailMergeCleanupOptions.REMOVE_UNUSED_REGIONS)
		{
			names.add("REMOVE_UNUSED_REGIONS");
		}
		if ((MailMergeCleanupOptions.REMOVE_UNUSED_FIELDS & mailMergeCleanupOptions) == MailMergeCleanupOptions.REMOVE_UNUSED_FIELDS)
		{
			names.add("REMOVE_UNUSED_FIELDS");
		}
		if ((MailMergeCleanupOptions.REMOVE_CONTAINING_FIELDS & mailMergeCleanupOptions) == MailMergeCleanupOptions.REMOVE_CONTAINING_FIELDS)
		{
			names.add("REMOVE_CONTAINING_FIELDS");
		}
		if ((MailMergeCleanupOptions.REMOVE_STATIC_FIELDS & mailMergeCleanupOptions) == MailMergeCleanupOptions.REMOVE_STATIC_FIELDS)
		{
			names.add("REMOVE_STATIC_FIELDS");
		}
		if ((MailMergeCleanupOptions.REMOVE_EMPTY_TABLE_ROWS & mailMergeCleanupOptions) == MailMergeCleanupOptions.REMOVE_EMPTY_TABLE_ROWS)
		{
			names.add("REMOVE_EMPTY_TABLE_ROWS");
		}

		return names;
	}

	public static String toString(int mailMergeCleanupOptions)
	{
		// Uses the same exact-value lookup as getName but with CamelCase labels; fromName accepts
		// only the upper-case forms, not these labels.
		switch (mailMergeCleanupOptions)
		{
			case MailMergeCleanupOptions.NONE:
				return "None";

			case MailMergeCleanupOptions.REMOVE_EMPTY_PARAGRAPHS:
				return "RemoveEmptyParagraphs";

			case MailMergeCleanupOptions.REMOVE_UNUSED_REGIONS:
				return "RemoveUnusedRegions";

			case MailMergeCleanupOptions.REMOVE_UNUSED_FIELDS:
				return "RemoveUnusedFields";

			case MailMergeCleanupOptions.REMOVE_CONTAINING_FIELDS:
				return "RemoveContainingFields";

			case MailMergeCleanupOptions.REMOVE_STATIC_FIELDS:
				return "RemoveStaticFields";

			case MailMergeCleanupOptions.REMOVE_EMPTY_TABLE_ROWS:
				return "RemoveEmptyTableRows";

			default:
				return "Unknown MailMergeCleanupOptions value.";
		}
	}

	public static int fromName(String mailMergeCleanupOptionsName)
	{
		// Comparison is exact and case-sensitive, and calling equals on the literal means a null
		// name matches nothing and reaches the exception at the end.
		if ("NONE".equals(mailMergeCleanupOptionsName))
		{
			return MailMergeCleanupOptions.NONE;
		}

		if ("REMOVE_EMPTY_PARAGRAPHS".equals(mailMergeCleanupOptionsName))
		{
			return MailMergeCleanupOptions.REMOVE_EMPTY_PARAGRAPHS;
		}

		if ("REMOVE_UNUSED_REGIONS".equals(mailMergeCleanupOptionsName))
		{
			return MailMergeCleanupOptions.REMOVE_UNUSED_REGIONS;
		}

		if ("REMOVE_UNUSED_FIELDS".equals(mailMergeCleanupOptionsName))
		{
			return MailMergeCleanupOptions.REMOVE_UNUSED_FIELDS;
		}

		if ("REMOVE_CONTAINING_FIELDS".equals(mailMergeCleanupOptionsName))
		{
			return MailMergeCleanupOptions.REMOVE_CONTAINING_FIELDS;
		}

		if ("REMOVE_STATIC_FIELDS".equals(mailMergeCleanupOptionsName))
		{
			return MailMergeCleanupOptions.REMOVE_STATIC_FIELDS;
		}

		if ("REMOVE_EMPTY_TABLE_ROWS".equals(mailMergeCleanupOptionsName))
		{
			return MailMergeCleanupOptions.REMOVE_EMPTY_TABLE_ROWS;
		}

		throw new IllegalArgumentException("Unknown MailMergeCleanupOptions name.");
	}

	public static int fromNames(Set<String> mailMergeCleanupOptionsNames)
	{
		int flags = 0;

		// ORing each parsed flag makes duplicates harmless and order irrelevant:
		// {"REMOVE_UNUSED_REGIONS", "REMOVE_EMPTY_TABLE_ROWS"} gives 0x02 | 0x20 = 0x22. An empty
		// set returns 0, which is NONE, and one unknown name throws from fromName and discards the
		// partial result.
		for (String flag : mailMergeCleanupOptionsNames)
			flags |= fromName(flag);

		return flags;
	}

	public static int[] getValues()
	{
		// Builds a new array on each call, in declaration order, so a caller that changes it does
		// not affect later calls.
		return new int[] {
			MailMergeCleanupOptions.NONE,
			MailMergeCleanupOptions.REMOVE_EMPTY_PARAGRAPHS,
			MailMergeCleanupOptions.REMOVE_UNUSED_REGIONS,
			MailMergeCleanupOptions.REMOVE_UNUSED_FIELDS,
			MailMergeCleanupOptions.REMOVE_CONTAINING_FIELDS,
			MailMergeCleanupOptions.REMOVE_STATIC_FIELDS,
			MailMergeCleanupOptions.REMOVE_EMPTY_TABLE_ROWS
		};
	}
}
