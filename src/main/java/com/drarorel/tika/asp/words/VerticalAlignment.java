/*
 * Integer codes for vertical alignment, with lookups between codes and names. DEFAULT is an alias
 * of NONE and INLINE is the only negative code, so several members treat shared values specially.
 */
package com.drarorel.tika.asp.words;

public final class VerticalAlignment
{
	private VerticalAlignment()
	{
	}

	public static final int NONE = 0x00;
	public static final int TOP = 0x01;
	public static final int CENTER = 0x02;
	public static final int BOTTOM = 0x03;
	public static final int INSIDE = 0x04;
	public static final int OUTSIDE = 0x05;
	public static final int INLINE = -1;
	/**
	 * DEFAULT shares value 0 with NONE, so both fall into a single switch case and getName(0)
	 * returns "NONE | DEFAULT".
	 */
	public static final int DEFAULT = NONE;

	/**
	 * The count of 8 includes the DEFAULT alias, so it is not the number of distinct values, which
	 * is seven; because INLINE is -1, it is not a maximum plus one either.
	 */
	public static final int length = 8;

	public static String getName(int verticalAlignment)
	{
		switch (verticalAlignment)
		{
			case NONE:
				return "NONE | DEFAULT";
			case TOP:
				return "TOP";
			case CENTER:
				return "CENTER";
			case BOTTOM:
				return "BOTTOM";
			case INSIDE:
				return "INSIDE";
			case OUTSIDE:
				return "OUTSIDE";
			case INLINE:
				return "INLINE";
			default:
				return "Unknown VerticalAlignment value.";
		}
	}

	public static String toString(int verticalAlignment)
	{
		switch (verticalAlignment)
		{
			case NONE:
				return "None | Default";
			case TOP:
				return "Top";
			case CENTER:
				return "Center";
			case BOTTOM:
				return "Bottom";
			case INSIDE:
				return "Inside";
			case OUTSIDE:
				return "Outside";
			case INLINE:
				return "Inline";
			default:
				return "Unknown VerticalAlignment value.";
		}
	}

	/**
	 * Both "NONE" and "DEFAULT" give 0, so getName on the result does not return the name that was
	 * passed in.
	 */
	public static int fromName(String verticalAlignmentName) throws IllegalArgumentException
	{
		if ("NONE".equals(verticalAlignmentName))
			return NONE;
		if ("TOP".equals(verticalAlignmentName))
			return TOP;
		if ("CENTER".equals(verticalAlignmentName))
			return CENTER;
		if ("BOTTOM".equals(verticalAlignmentName))
			return BOTTOM;
		if ("INSIDE".equals(verticalAlignmentName))
			return INSIDE;
		if ("OUTSIDE".equals(verticalAlignmentName))
			return OUTSIDE;
		if ("INLINE".equals(verticalAlignmentName))
			return INLINE;
		if ("DEFAULT".equals(verticalAlignmentName))
			return DEFAULT;
		throw new IllegalArgumentException("Unknown VerticalAlignment name.");
	}

	public static int[] getValues()
	{
			// The array holds 0 twice, once for NONE and once for DEFAULT.
			return new int[] {NONE, TOP, CENTER, BOTTOM, INSIDE, OUTSIDE, INLINE, DEFAULT};
	}
}
