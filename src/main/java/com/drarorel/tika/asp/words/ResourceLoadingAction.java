/*
 * Integer codes for how a resource loading request is handled, with lookups between each code and
 * its upper-case constant name or mixed-case label. fromName reverses getName, and getValues lists
 * every code.
 */
package com.drarorel.tika.asp.words;

/**
 * 指定如何处理资源加载请求。
 * 
 *  
 */
public final class ResourceLoadingAction
{
	/**
	 * 按默认方式加载资源。
	 */
	public final static int DEFAULT = 0;

	/**
	 * 忽略请求 (不执行任何操作)。
	 */
	public final static int SKIP = 1;

	/**
	 * 使用通过 {@link ResourceLoadingArgs#setData(byte[])} 提供的字节数组作为资源的数据。
	 */
	public final static int USER_PROVIDED = 2;

	// The length of the enumeration
	public final static int length = 3;

	private ResourceLoadingAction()
	{
	}

	public static String getName(int resourceLoadingAction)
	{
		// Any value outside 0 to 2 returns a message string instead of throwing.
		switch (resourceLoadingAction)
		{
			case DEFAULT:
				return "DEFAULT";
			case SKIP:
				return "SKIP";
			case USER_PROVIDED:
				return "USER_PROVIDED";
			default:
				return "Unknown ResourceLoadingAction value.";
		}
	}

	public static String toString(int resourceLoadingAction)
	{
		switch (resourceLoadingAction)
		{
			case DEFAULT:
				return "Default";
			case SKIP:
				return "Skip";
			case USER_PROVIDED:
				return "UserProvided";
			default:
				return "Unknown ResourceLoadingAction value.";
		}
	}

	public static int fromName(String resourceLoadingActionName) throws IllegalArgumentException
	{
		// The match is case-sensitive, and a null name matches nothing, so both reach the
		// IllegalArgumentException.
		if (("DEFAULT").equals(resourceLoadingActionName))
			return DEFAULT;

		if (("SKIP").equals(resourceLoadingActionName))
			return SKIP;

		if (("USER_PROVIDED").equals(resourceLoadingActionName))
			return USER_PROVIDED;

		throw new IllegalArgumentException("Unknown ResourceLoadingAction name.");
	}

	public static int[] getValues()
	{
		// The order follows the values 0, 1 and 2, so each index equals its value, and the array's
		// size matches length.
		return new int[]
				{ DEFAULT, SKIP, USER_PROVIDED };
	}
}
