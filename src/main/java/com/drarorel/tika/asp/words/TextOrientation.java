/*
 * Maps the int orientation codes declared below to their constant names and display labels, and
 * maps names back to codes. The codes are not contiguous (0, 1, 3, 4, 5, 7), so length counts the
 * members and does not bound the values; enumerate with getValues rather than 0 to length - 1.
 */
package com.drarorel.tika.asp.words;

/** 
 Specifies how the text is oriented within the shape.
*/
public final class TextOrientation
{
	private TextOrientation() {}
	
	/**
	 * Returns the exact constant identifier, which fromName accepts back; for example, 4 gives
	 * "HORIZONTAL_ROTATED_FAR_EAST".
	 */
	public static String getName(int textOrientation)
	{
		switch (textOrientation)
		{
			case HORIZONTAL:
				return "HORIZONTAL";
			case DOWNWARD:
				return "DOWNWARD";
			case UPWARD:
				return "UPWARD";
			case HORIZONTAL_ROTATED_FAR_EAST:
				return "HORIZONTAL_ROTATED_FAR_EAST";
			case VERTICAL_FAR_EAST:
				return "VERTICAL_FAR_EAST";
			case VERTICAL_ROTATED_FAR_EAST:
				return "VERTICAL_ROTATED_FAR_EAST";
			// Unknown codes such as 2 or 6 yield this message string instead of throwing, so
			// callers must compare against it to detect failure.
			default:
				return "Unknown TextOrientation value.";
		}
	}
	/**
	 * Returns the camel-case label; for example, 5 gives "VerticalFarEast". These labels are not
	 * accepted by fromName.
	 */
	public static String toString(int textOrientation)
	{
		switch (textOrientation)
		{
			case HORIZONTAL:
				return "Horizontal";
			case DOWNWARD:
				return "Downward";
			case UPWARD:
				return "Upward";
			case HORIZONTAL_ROTATED_FAR_EAST:
				return "HorizontalRotatedFarEast";
			case VERTICAL_FAR_EAST:
				return "VerticalFarEast";
			case VERTICAL_ROTATED_FAR_EAST:
				return "VerticalRotatedFarEast";
			default:
				return "Unknown TextOrientation value.";
		}
	}
	/**
	 * Matching is exact and case-sensitive, and null matches no branch, so it reaches the
	 * exception.
	 */
	public static int fromName(String textOrientationName)
	{
		if ("HORIZONTAL".equals(textOrientationName))
			return HORIZONTAL;
		if ("DOWNWARD".equals(textOrientationName))
			return DOWNWARD;
		if ("UPWARD".equals(textOrientationName))
			return UPWARD;
		if ("HORIZONTAL_ROTATED_FAR_EAST".equals(textOrientationName))
			return HORIZONTAL_ROTATED_FAR_EAST;
		if ("VERTICAL_FAR_EAST".equals(textOrientationName))
			return VERTICAL_FAR_EAST;
		if ("VERTICAL_ROTATED_FAR_EAST".equals(textOrientationName))
			return VERTICAL_ROTATED_FAR_EAST;
		throw new IllegalArgumentException("Unknown TextOrientation name.");
	}
	/**
	 * Builds a new array in declaration order on each call, so changing one returned array does
	 * not affect later calls.
	 */
	public static int[] getValues() { return new int[] { HORIZONTAL, DOWNWARD, UPWARD, HORIZONTAL_ROTATED_FAR_EAST, VERTICAL_FAR_EAST, VERTICAL_ROTATED_FAR_EAST }; }
	
	/** 
	 Horizontal orientation.
	*/
	public static final int HORIZONTAL = 0;
	/** 
	 Downward orientation.
	*/
	public static final int DOWNWARD = 1;
	/** 
	 Upward orientation.
	*/
	public static final int UPWARD = 3;
	/** 
	 Horizontal orientation, rotated for Far East text.
	*/
	public static final int HORIZONTAL_ROTATED_FAR_EAST = 4;
	/** 
	 Vertical orientation for Far East text.
	*/
	public static final int VERTICAL_FAR_EAST = 5;
	/** 
	 Vertical orientation, rotated for Far East text.
	*/
	public static final int VERTICAL_ROTATED_FAR_EAST = 7;
	/** 
 int Count to get the number of elements in this enumeration.
	*/
	public static final int length = 6;
}
