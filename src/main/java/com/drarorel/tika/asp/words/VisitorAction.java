/*
 * Three integer codes, 0 to 2, with lookups from each code to its constant name or display name.
 * An unknown code maps to a message string, while an unknown name passed to fromName throws.
 */
package com.drarorel.tika.asp.words;

public final class VisitorAction
{
	private VisitorAction()
	{
	}

	public static final int CONTINUE = 0x0;
	public static final int SKIP_THIS_NODE = 0x1;
	public static final int STOP = 0x2;

	/**
	 * The codes run from 0 to 2 without gaps, so this count is also the highest code plus one.
	 */
	public static final int length = 3;

	public static String getName(int visitorAction)
	{
		switch (visitorAction)
		{
			case CONTINUE:
				return "CONTINUE";
			case SKIP_THIS_NODE:
				return "SKIP_THIS_NODE";
			case STOP:
				return "STOP";
			default:
				return "Unknown VisitorAction value.";
		}
	}

	public static String toString(int visitorAction)
	{
		switch (visitorAction)
		{
			case CONTINUE:
				return "Continue";
			case SKIP_THIS_NODE:
				return "SkipThisNode";
			case STOP:
				return "Stop";
			default:
				return "Unknown VisitorAction value.";
		}
	}

	/**
	 * Matching is case-sensitive; null, or a display name such as "Stop", throws
	 * IllegalArgumentException.
	 */
	public static int fromName(String visitorActionName) throws IllegalArgumentException
	{
		if ("CONTINUE".equals(visitorActionName))
			return CONTINUE;
		if ("SKIP_THIS_NODE".equals(visitorActionName))
			return SKIP_THIS_NODE;
		if ("STOP".equals(visitorActionName))
			return STOP;
		throw new IllegalArgumentException("Unknown VisitorAction name.");
	}

	public static int[] getValues()
	{
			return new int[] {CONTINUE, SKIP_THIS_NODE, STOP};
	}
}
