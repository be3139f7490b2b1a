/*
 * Defines the two footnote placement constants and converts between each value and its constant or
 * display name.
 */
package com.drarorel.tika.asp.words;

public final class FootnotePosition
{
	private FootnotePosition()
	{
	}

	public static String getName(int footnotePosition)
	{
		switch (footnotePosition)
		{
			case BOTTOM_OF_PAGE:
				return "BOTTOM_OF_PAGE";
			case BENEATH_TEXT:
				return "BENEATH_TEXT";
			default:
				return "Unknown FootnotePosition value.";
		}
	}

	public static String toString(int footnotePosition)
	{
		switch (footnotePosition)
		{
			case BOTTOM_OF_PAGE:
				return "BottomOfPage";
			case BENEATH_TEXT:
				return "BeneathText";
			default:
				return "Unknown FootnotePosition value.";
		}
	}

	public static int fromName(String footnotePositionName)
	{
		if ("BOTTOM_OF_PAGE".equals(footnotePositionName))
			return FootnotePosition.BOTTOM_OF_PAGE;
		if ("BENEATH_TEXT".equals(footnotePositionName))
			return FootnotePosition.BENEATH_TEXT;

		// Only the exact upper-case constant names are accepted; display names such as
		// "BottomOfPage" throw.
		throw new IllegalArgumentException("Unknown FootnotePosition name.");
	}

	public static int[] getValues() { return new int[] { BOTTOM_OF_PAGE, BENEATH_TEXT }; }

	/**
	 * Values start at 1, so 0 is not a valid position and getName reports it as unknown.
	 */
	public static final int BOTTOM_OF_PAGE = 1;
	public static final int BENEATH_TEXT = 2;
	public static final int length = 2;
}
