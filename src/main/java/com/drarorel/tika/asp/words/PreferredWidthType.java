package com.drarorel.tika.asp.words;

/**
 * Specifies the type of preferred width.
 *
 */
public final class PreferredWidthType
{
	/**
	 * Automatic sizing based on the contents of the cell.
	 */
public static final int AUTO = 1;

	/**
	 * Preferred size is represented as a percentage of the width of the containing table.
	 */
	public static final int PERCENT = 2;

	/**
	 * Points are the measure of the preferred size.
	 */
	public static final int POINTS = 3;

	/**
	 * Values start at 1, so length equals the largest value rather than the largest plus one.
	 * Arrays indexed by value need one extra slot or an offset.
	 */
	public static final int length = 3;

	private PreferredWidthType()
	{
	}

	/**
	 * Unknown values return a message string instead of throwing.
	 */
	public static String getName(int preferredWidthType)
	{
		switch (preferredWidthType)
		{
			case PreferredWidthType.AUTO:
				return "AUTO";
			case PreferredWidthType.PERCENT:
				return "PERCENT";
			case PreferredWidthType.POINTS:
				return "POINTS";
			default:
				 return "Unknown PreferredWidthType value.";
		}
	}

	/**
	 * Display form, which fromName does not accept.
	 */
	public static String toString(int preferredWidthType)
	{
		switch (preferredWidthType)
		{
			case PreferredWidthType.AUTO:
				return "Auto";
			case PreferredWidthType.PERCENT:
				return "Percent";
			case PreferredWidthType.POINTS:
				return "Points";
			default:
				 return "Unknown PreferredWidthType value.";
		}
	}

	/**
	 * Exact, case-sensitive match on the getName form. Null or any other text throws
	 * IllegalArgumentException.
	 */
	public static int fromName(String preferredWidthTypeName)
	{
		if ("AUTO".equals(preferredWidthTypeName)) return PreferredWidthType.AUTO;
		if ("PERCENT".equals(preferredWidthTypeName)) return PreferredWidthType.PERCENT;
		if ("POINTS".equals(preferredWidthTypeName)) return PreferredWidthType.POINTS;
		throw new IllegalArgumentException("Unknown PreferredWidthType name.");
	}

	/**
	 * A new array on each call, in ascending order.
	 */
	public static int[] getValues()
	{
		int[] values = new int[]
		{
			PreferredWidthType.AUTO,
			PreferredWidthType.PERCENT,
			PreferredWidthType.POINTS,
	    };
		return values;
	}
}
