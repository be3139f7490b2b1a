/*
 * Integer codes that a replacing callback returns to choose what happens to the current match,
 * with lookups between each code and its names.
 */
package com.drarorel.tika.asp.words;

/**
 * 指定请求的动作回调方法.
 *  
 */
public final class ReplaceAction
{
	/**
	 * 用替换字符串替换找到的字符串.
	 */
	public final static int REPLACE = 0;

	/**
	 * 跳过该找到的字符串.
	 */
	public final static int SKIP = 1;

	/**
	 * 停止操作, 不再做任何进一步的替换.
	 */
	public final static int STOP = 2;

	// The length of the enumeration
	public final static int length = 3;

	private ReplaceAction()
	{
	}

	public static String getName(int replaceAction)
	{
		// Any value outside 0 to 2 returns a message string rather than throwing.
		switch (replaceAction)
		{
			case REPLACE:
				return "REPLACE";
			case SKIP:
				return "SKIP";
			case STOP:
				return "STOP";
			default:
				return "Unknown ReplaceAction value.";
		}
	}

	public static String toString(int replaceAction)
	{
		switch (replaceAction)
		{
			case REPLACE:
				return "Replace";
			case SKIP:
				return "Skip";
			case STOP:
				return "Stop";
			default:
				return "Unknown ReplaceAction value.";
		}
	}

	public static int fromName(String replaceActionName) throws IllegalArgumentException
	{
		// The match is case-sensitive, and a null name matches nothing, so both fall through to
		// the exception.
		if (("REPLACE").equals(replaceActionName))
		{
			return REPLACE;
		}

		if (("SKIP").equals(replaceActionName))
		{
			return SKIP;
		}

		if (("STOP").equals(replaceActionName))
		{
			return STOP;
		}

		throw new IllegalArgumentException("Unknown ReplaceAction name.");
	}

	public static int[] getValues()
	{
		// The order follows the values 0, 1 and 2, so each index equals its value.
		return new int[]
				{ REPLACE, SKIP, STOP };
	}
}
