package com.drarorel.tika.asp.words;

/**
 * Specifies the horizontal alignment for a horizontal rule shape.
 *
 * @see HorizontalRuleFormat#getAlignment()
 */
public final class HorizontalRuleAlignment {
	/**
	 * Horizontal rule is aligned to the left.
	 */
	public static final int LEFT = 0;
	/**
	 * Horizontal rule is aligned to the center.
	 */
	public static final int CENTER = 1;
	/**
	 * Horizontal rule is aligned to the right.
	 */
	public static final int RIGHT = 2;

	/**
	 * Values 0 to 2. LEFT is 0 here but 1 in HorizontalAlignment, so values of the two types must
	 * not be mixed.
	 */
	public static final int length = 3;

	/**
	 * An internal constructor to prevent any instances.
	 */
	private HorizontalRuleAlignment() {
	}

	/**
	 * Returns the name of a field of this class with a given value.
	 * 
	 * @param horizontalRuleAlignment The value of the field.
	 * @return The name of a field with a value of horizontalRuleAlignment.
	 */
	public static String getName(int horizontalRuleAlignment) {
		// An unknown value returns a message string instead of throwing.
		switch (horizontalRuleAlignment) {
			case LEFT :
				return "LEFT";

			case CENTER :
				return "CENTER";

			case RIGHT :
				return "RIGHT";

			default :
				return "Unknown HorizontalRuleAlignment value.";
		}
	}

	/**
	 * Returns the name of an instance represented by the given value, in
	 * camel case with underscores removed.
	 * 
	 * @param horizontalRuleAlignment The value of the instance.
	 * @return The name of an instance represented by the given value in camel
	 *         case with underscores removed.
	 * @see #getName(int)
	 */
	public static String toString(int horizontalRuleAlignment) {
		switch (horizontalRuleAlignment) {
			case LEFT :
				return "Left";

			case CENTER :
				return "Center";

			case RIGHT :
				return "Right";

			default :
				return "Unknown HorizontalRuleAlignment value.";
		}
	}

	/**
	 * Returns the value of a field of this class with a given name.
	 * 
	 * @param horizontalRuleAlignmentName The name of the field. If the name
	 *            does not exist, an exception is thrown
	 * @return The value of a field with a name of horizontalRuleAlignmentName.
	 */
	public static int fromName(String horizontalRuleAlignmentName) {
		// Exact, case-sensitive match. Camel-case names and null throw IllegalArgumentException.
		if ("LEFT".equals(horizontalRuleAlignmentName))
			return LEFT;

		if ("CENTER".equals(horizontalRuleAlignmentName))
			return CENTER;

		if ("RIGHT".equals(horizontalRuleAlignmentName))
			return RIGHT;

		throw new IllegalArgumentException("Unknown HorizontalRuleAlignment name.");
	}

	/**
	 * Returns all possible values for HorizontalRuleAlignment.
	 * @return The values array for HorizontalRuleAlignment.
	 */
	public static int[] getValues() {
		// A new array on each call.
		return new int[] { LEFT, CENTER, RIGHT };
	}
}
