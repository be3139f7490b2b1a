/*
 * Bit flags for the reporting engine, meant to be combined with bitwise OR. getNames splits a
 * combined value back into its flag names, and fromNames rebuilds a value from such names.
 * getName, toString and fromName handle only single flags.
 */
package com.drarorel.tika.asp.words;

import java.util.HashSet;
import java.util.Set;

/**
 * 指定使用报表引擎时启用的功能.
 */
public final class ReportBuildOptions
{
	/**
	 * 不启用任何附加功能.
	 */
	public final static int NONE = 0;

	/**
	 * 允许缺失的成员而不抛出异常.
	 */
	public final static int ALLOW_MISSING_MEMBERS = 1;

	/**
	 * 删除没有数据的段落.
	 */
	public final static int REMOVE_EMPTY_PARAGRAPHS = 1 << 1;

	/**
	 * 启用内联错误信息.
	 */
	public final static int INLINE_ERROR_MESSAGES = 1 << 2;

	// Number of values.
	public final static int length = 4;

	private ReportBuildOptions()
	{
	}

	public static String getName(int reportBuildOptions)
	{
		// Only single flags have cases. A combined value such as 5 (ALLOW_MISSING_MEMBERS |
		// INLINE_ERROR_MESSAGES) reaches the default, so use getNames for combined values.
		switch (reportBuildOptions)
		{
			case ALLOW_MISSING_MEMBERS:
				return "ALLOW_MISSING_MEMBERS";
			case NONE:
				return "NONE";
			case REMOVE_EMPTY_PARAGRAPHS:
				return "REMOVE_EMPTY_PARAGRAPHS";
			case INLINE_ERROR_MESSAGES:
				return "INLINE_ERROR_MESSAGES";
			default:
				return "Unknown ReportBuildOptions value.";
		}
	}

	public static Set<String> getNames(int reportBuildOptions)
	{
		Set<String> values = new HashSet<String>();

		long temp;
		// NONE is added only for exactly 0. Each flag below is kept when its bit is set: for 5,
		// 5&1=1 is added, 5&2=0 is skipped and 5&4=4 is added. Bits outside these three, such as
		// 8, are dropped, so 8 gives an empty set.
		if (reportBuildOptions == NONE)
			values.add(getName(NONE));

		temp = ALLOW_MISSING_MEMBERS & reportBuildOptions;
		if (temp == ALLOW_MISSING_MEMBERS)
			values.add(getName(ALLOW_MISSING_MEMBERS));

		temp = REMOVE_EMPTY_PARAGRAPHS & reportBuildOptions;
		if (temp == REMOVE_EMPTY_PARAGRAPHS)
			values.add(getName(REMOVE_EMPTY_PARAGRAPHS));

		temp = INLINE_ERROR_MESSAGES & reportBuildOptions;
		if (temp == INLINE_ERROR_MESSAGES)
			values.add(getName(INLINE_ERROR_MESSAGES));

		return values;
	}

	public static String toString(int reportBuildOptions)
	{
		switch (reportBuildOptions)
		{
			case ALLOW_MISSING_MEMBERS:
				return "AllowMissingMembers";
			case NONE:
				return "None";
			case REMOVE_EMPTY_PARAGRAPHS:
				return "RemoveEmptyParagraphs";
			case INLINE_ERROR_MESSAGES:
				return "InlineErrorMessages";
			default:
				return "Unknown ReportBuildOptions value.";
		}
	}

	public static int fromName(String reportBuildOptionsName) throws IllegalArgumentException
	{
		if (("NONE").equals(reportBuildOptionsName))
			return NONE;
		if (("ALLOW_MISSING_MEMBERS").equals(reportBuildOptionsName))
			return ALLOW_MISSING_MEMBERS;
		if (("REMOVE_EMPTY_PARAGRAPHS").equals(reportBuildOptionsName))
			return REMOVE_EMPTY_PARAGRAPHS;
		if (("INLINE_ERROR_MESSAGES").equals(reportBuildOptionsName))
			return INLINE_ERROR_MESSAGES;

		throw new IllegalArgumentException("Unknown ReportBuildOptions name.");
	}

	public static int fromNames(Set<String> reportBuildOptionsNames) throws IllegalArgumentException
	{
		int result = 0x0000;
		// Each name is ORed in, so duplicates and "NONE" change nothing, and an empty set gives 0.
		// An unknown name throws through fromName.
		for (String name : reportBuildOptionsNames)
		{
			result |= fromName(name);
		}

		return result;
	}

	public static int[] getValues()
	{
		// There are four values, NONE plus the three flag bits 1, 2 and 4.
		return new int[]
				{ NONE, ALLOW_MISSING_MEMBERS, REMOVE_EMPTY_PARAGRAPHS, INLINE_ERROR_MESSAGES };
	}
}
