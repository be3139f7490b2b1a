package com.drarorel.tika.asp.words;

/**
 * Specifies horizontal alignment of shapes.
 * 
 * @see Shape
 */
public final class HorizontalAlignment {
	/**
	 * No explicit alignment.
	 */
	public static final int NONE = 0;
	/**
	 * Default alignment, same value as NONE.
	 */
	public static final int DEFAULT = 0;
	/**
	 * Aligned to the left.
	 */
	public static final int LEFT = 1;
	/**
	 * Aligned to the center.
	 */
	public static final int CENTER = 2;
	/**
	 * Aligned to the right.
	 */
	public static final int RIGHT = 3;
	/**
	 * Aligned inside.
	 */
	public static final int INSIDE = 4;
	/**
	 * Aligned outside.
	 */
	public static final int OUTSIDE = 5;

	/**
	 * Counts field names, not distinct values. NONE and DEFAULT share 0, so there are 6 distinct
	 * values, and length 7 matches the 7 entries of getValues.
	 */
	public static final int length = 7;

	/**
	 * An internal constructor to prevent any instances.
	 */
	private HorizontalAlignment() {
	}

	/**
	 * Returns the name of a field of this class with a given value.
	 * 
	 * @param horizontalAlignment The value of the field.
	 * @return The name of a field with a value of horizontalAlignment.
	 */
	public static String getName(int horizontalAlignment) {
		// NONE and DEFAULT cannot be told apart, so 0 yields the combined name.
		switch (horizontalAlignment) {
			case NONE :
				return "NONE | DEFAULT";

			case LEFT :
				return "LEFT";

			case CENTER :
				return "CENTER";

			case RIGHT :
				return "RIGHT";

			case INSIDE :
				return "INSIDE";

			case OUTSIDE :
				return "OUTSIDE";

			default :
				return "Unknown HorizontalAlignment value.";
		}
	}

	/**
	 * Returns the name of an instance represented by the given value, in
	 * camel case with underscores removed.
	 * 
	 * @param horizontalAlignment The value of the instance.
	 * @return The name of an instance represented by the given value in camel
	 *         case with underscores removed.
	 * @see #getName(int)
	 */
	public static String toString(int horizontalAlignment) {
		switch (horizontalAlignment) {
			case NONE :
				return "None | Default";

			case LEFT :
				return "Left";

			case CENTER :
				return "Center";

			case RIGHT :
				return "Right";

			case INSIDE :
				return "Inside";

			case OUTSIDE :
				return "Outside";

			default :
				return "Unknown HorizontalAlignment value.";
		}
	}

	/**
	 * Returns the value of a field of this class with a given name.
	 * 
	 * @param horizontalAlignmentName The name of the field. If the name does
	 *            not exist, an exception is thrown
	 * @return The value of a field with a name of horizontalAlignmentName.
	 */
	public static int fromName(String horizontalAlignmentName) {
		// Both NONE and DEFAULT give 0. Each single name is accepted, but the combined "NONE |
		// DEFAULT" from getName throws, so getName(0) does not round-trip.
		if ("NONE".equals(horizontalAlignmentName))
			return NONE;

		if ("DEFAULT".equals(horizontalAlignmentName))
			return DEFAULT;

		if ("LEFT".equals(horizontalAlignmentName))
			return LEFT;

		if ("CENTER".equals(horizontalAlignmentName))
			return CENTER;

		if ("RIGHT".equals(horizontalAlignmentName))
			return RIGHT;

		if ("INSIDE".equals(horizontalAlignmentName))
			return INSIDE;

		if ("OUTSIDE".equals(horizontalAlignmentName))
			return OUTSIDE;

		throw new IllegalArgumentException("Unknown HorizontalAlignment name.");
	}

	/**
	 * Returns all possible values for HorizontalAlignment.
	 * @return The values array for HorizontalAlignment.
	 */
	public static int[] getValues() {
		// 0 appears twice, once per name. Code iterating these values will handle 0 twice.
		return new int[] { NONE, DEFAULT, LEFT, CENTER, RIGHT, INSIDE, OUTSIDE };
	}
}
