/*
 * Integer constants for what a vertical position is measured from, with lookups between values and
 * names. The two *_DEFAULT constants reuse MARGIN's and PARAGRAPH's values, so the value-to-name
 * methods return combined labels for 0 and 2.
 */
package com.drarorel.tika.asp.words;

public final class RelativeVerticalPosition
{
	public final static int MARGIN = 0;

	public final static int PAGE = 1;

	public final static int PARAGRAPH = 2;

	public final static int LINE = 3;

	public final static int TOP_MARGIN = 4;

	public final static int BOTTOM_MARGIN = 5;

	public final static int INSIDE_MARGIN = 6;

	public final static int OUTSIDE_MARGIN = 7;

	/**
	 * TABLE_DEFAULT aliases MARGIN at 0, and TEXT_FRAME_DEFAULT aliases PARAGRAPH at 2.
	 */
	public final static int TABLE_DEFAULT = 0;

	public final static int TEXT_FRAME_DEFAULT = 2;

	// Number of values.
	public final static int length = 10;

	private RelativeVerticalPosition()
	{
	}

	public static String getName(int relativeVerticalPosition)
	{
		switch (relativeVerticalPosition)
		{
			case MARGIN:
				// The combined label is not a name fromName accepts, so passing 0 through getName
				// and then fromName throws; the same holds for 2.
				return "MARGIN | TABLE_DEFAULT";
			case PAGE:
				return "PAGE";
			case PARAGRAPH:
				return "PARAGRAPH | TEXT_FRAME_DEFAULT";
			case LINE:
				return "LINE";
			case TOP_MARGIN:
				return "TOP_MARGIN";
			case BOTTOM_MARGIN:
				return "BOTTOM_MARGIN";
			case INSIDE_MARGIN:
				return "INSIDE_MARGIN";
			case OUTSIDE_MARGIN:
				return "OUTSIDE_MARGIN";
			default:
				return "Unknown RelativeVerticalPosition value.";
		}
	}

	public static String toString(int relativeVerticalPosition)
	{
		switch (relativeVerticalPosition)
		{
			case MARGIN:
				return "Margin | TableDefault";
			case PAGE:
				return "Page";
			case PARAGRAPH:
				return "Paragraph | TextFrameDefault";
			case LINE:
				return "Line";
			case TOP_MARGIN:
				return "TopMargin";
			case BOTTOM_MARGIN:
				return "BottomMargin";
			case INSIDE_MARGIN:
				return "InsideMargin";
			case OUTSIDE_MARGIN:
				return "OutsideMargin";
			default:
				return "Unknown RelativeVerticalPosition value.";
		}
	}

	public static int fromName(String relativeVerticalPositionName) throws IllegalArgumentException
	{
		if (("MARGIN").equals(relativeVerticalPositionName))
			return MARGIN;

		if (("PAGE").equals(relativeVerticalPositionName))
			return PAGE;

		if (("PARAGRAPH").equals(relativeVerticalPositionName))
			return PARAGRAPH;

		if (("LINE").equals(relativeVerticalPositionName))
			return LINE;

		if (("TOP_MARGIN").equals(relativeVerticalPositionName))
			return TOP_MARGIN;

		if (("BOTTOM_MARGIN").equals(relativeVerticalPositionName))
			return BOTTOM_MARGIN;

		if (("INSIDE_MARGIN").equals(relativeVerticalPositionName))
			return INSIDE_MARGIN;

		if (("OUTSIDE_MARGIN").equals(relativeVerticalPositionName))
			return OUTSIDE_MARGIN;

		// The alias names resolve to shared values, so "TABLE_DEFAULT" gives 0, the same as
		// "MARGIN".
		if (("TABLE_DEFAULT").equals(relativeVerticalPositionName))
			return TABLE_DEFAULT;

		if (("TEXT_FRAME_DEFAULT").equals(relativeVerticalPositionName))
			return TEXT_FRAME_DEFAULT;

		throw new IllegalArgumentException("Unknown RelativeVerticalPosition name.");
	}

	public static int[] getValues()
	{
		// There are ten entries but only eight distinct values, because 0 and 2 each appear twice;
		// length counts the entries.
		return new int[]
				{ MARGIN, PAGE, PARAGRAPH, LINE, TOP_MARGIN, BOTTOM_MARGIN, INSIDE_MARGIN, OUTSIDE_MARGIN,
						TABLE_DEFAULT, TEXT_FRAME_DEFAULT };
	}
}
