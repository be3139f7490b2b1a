/*
 * Integer constants for what a horizontal position is measured from, with lookups between values
 * and names. DEFAULT reuses COLUMN's value, so the value-to-name methods can only return a
 * combined label for it.
 */
package com.drarorel.tika.asp.words;

public final class RelativeHorizontalPosition
{
	public final static int MARGIN = 0;

	public final static int PAGE = 1;

	public final static int COLUMN = 2;

	public final static int CHARACTER = 3;

	public final static int LEFT_MARGIN = 4;

	public final static int RIGHT_MARGIN = 5;

	public final static int INSIDE_MARGIN = 6;

	public final static int OUTSIDE_MARGIN = 7;

	/**
	 * DEFAULT is an alias of COLUMN, and both are 2. A switch cannot hold both as cases, which is
	 * why 2 maps to a single combined label below.
	 */
	public final static int DEFAULT = 2;

	// Размер перечисления
	public final static int length = 9;

	private RelativeHorizontalPosition()
	{
	}

	public static String getName(int relativeHorizontalPosition)
	{
		switch (relativeHorizontalPosition)
		{
			case MARGIN:
				return "MARGIN";
			case PAGE:
				return "PAGE";
			case COLUMN:
				// The returned "COLUMN | DEFAULT" is not accepted by fromName, so passing 2
				// through getName and then fromName throws.
				return "COLUMN | DEFAULT";
			case CHARACTER:
				return "CHARACTER";
			case LEFT_MARGIN:
				return "LEFT_MARGIN";
			case RIGHT_MARGIN:
				return "RIGHT_MARGIN";
			case INSIDE_MARGIN:
				return "INSIDE_MARGIN";
			case OUTSIDE_MARGIN:
				return "OUTSIDE_MARGIN";
			default:
				return "Unknown RelativeHorizontalPosition value.";
		}
	}

	public static String toString(int relativeHorizontalPosition)
	{
		switch (relativeHorizontalPosition)
		{
			case MARGIN:
				return "Margin";
			case PAGE:
				return "Page";
			case COLUMN:
				return "Column | Default";
			case CHARACTER:
				return "Character";
			case LEFT_MARGIN:
				return "LeftMargin";
			case RIGHT_MARGIN:
				return "RightMargin";
			case INSIDE_MARGIN:
				return "InsideMargin";
			case OUTSIDE_MARGIN:
				return "OutsideMargin";
			default:
				return "Unknown RelativeHorizontalPosition value.";
		}
	}

	public static int fromName(String relativeHorizontalPositionName) throws IllegalArgumentException
	{
		if (("MARGIN").equals(relativeHorizontalPositionName))
			return MARGIN;
		if (("PAGE").equals(relativeHorizontalPositionName))
			return PAGE;
		// Both "COLUMN" and "DEFAULT" resolve to 2.
		if (("COLUMN").equals(relativeHorizontalPositionName))
			return COLUMN;
		if (("CHARACTER").equals(relativeHorizontalPositionName))
			return CHARACTER;
		if (("LEFT_MARGIN").equals(relativeHorizontalPositionName))
			return LEFT_MARGIN;
		if (("RIGHT_MARGIN").equals(relativeHorizontalPositionName))
			return RIGHT_MARGIN;
		if (("INSIDE_MARGIN").equals(relativeHorizontalPositionName))
			return INSIDE_MARGIN;
		if (("OUTSIDE_MARGIN").equals(relativeHorizontalPositionName))
			return OUTSIDE_MARGIN;
		if (("DEFAULT").equals(relativeHorizontalPositionName))
			return DEFAULT;

		throw new IllegalArgumentException("Unknown RelativeHorizontalPosition name.");
	}

	public static int[] getValues()
	{
		// There are nine entries, with 2 appearing twice, so length counts names rather than
		// distinct values; removing duplicates leaves eight.
		return new int[]
				{ MARGIN, PAGE, COLUMN, CHARACTER, LEFT_MARGIN, RIGHT_MARGIN, INSIDE_MARGIN, OUTSIDE_MARGIN, DEFAULT };
	}
}
