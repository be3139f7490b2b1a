package com.drarorel.tika.asp.words;

/**
 * Specifies an enumeration of possible drop cap positions for a paragraph.
 */
public final class DropCapPosition
{
	/**
	 * A paragraph has no drop cap.
	 */
	public static final int NONE = 0;

	/**
	 * A paragraph has a drop cap.
	 */
	public static final int NORMAL = 1;

	/**
	 * A paragraph has a drop cap at the margin.
	 */
	public static final int MARGIN = 2;

	/**
	 * Length of the members.
	 */
	public static final int length = 3;

	/**
	 * This is a static class. Construction is prohibited.
	 */
	private DropCapPosition()
	{
	}

	/**
	 * Returns member name of a DropCapPosition value.
	 */
	public static String getName(int dropCapPosition)
	{
		// Plain sequential values, not flags, so there is no getNames or fromNames. An unknown
		// value returns text instead of throwing.
		switch (dropCapPosition)
		{
			case NONE:
				return "NONE";

			case NORMAL:
				return "NORMAL";

			case MARGIN:
				return "MARGIN";

			default: return "Unknown DropCapPosition value.";
		}
	}

	/**
	 * Returns string representation of a DropCapPosition value.
	 */
	public static String toString(int dropCapPosition)
	{
		switch (dropCapPosition)
		{
			case NONE:
				return "None";

			case NORMAL:
				return "Normal";

			case MARGIN:
				return "Margin";

			default: return "Unknown DropCapPosition value.";
		}
	}

	/**
	 * Returns DropCapPosition value from a member name.
	 */
	public static int fromName(String dropCapPositionName)
	{
		if ("NONE".equals(dropCapPositionName)) return NONE;
		if ("NORMAL".equals(dropCapPositionName)) return NORMAL;
		if ("MARGIN".equals(dropCapPositionName)) return MARGIN;
		
		// Unlike getName, an unmatched or null name throws rather than returning a placeholder.
		throw new IllegalArgumentException("Unknown DropCapPosition name.");
	}

	/**
	 * Returns identification number of each member.
	 */
	public static int[] getValues()
	{
	    // A new array on each call, listing all 3 members in value order.
	    return new int[] {
	            NONE,
	            NORMAL,
	            MARGIN
	    };
	}
	
}
