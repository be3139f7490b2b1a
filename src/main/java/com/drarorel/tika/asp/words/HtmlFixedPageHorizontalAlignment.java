package com.drarorel.tika.asp.words;

/**
 * Specifies possible values for horizontal alignment of pages in HTML fixed.
 */
public final class HtmlFixedPageHorizontalAlignment {
	/**
	 * Aligns pages to the left of body.
	 */
	public static final int LEFT = 0;
	/**
	 * Aligns pages to the center of body.
	 */
	public static final int CENTER = 1;
	/**
	 * Aligns pages to the right of body.
	 */
	public static final int RIGHT = 2;

	/**
	 * Same numbering as HorizontalRuleAlignment, 0 to 2. Each value is one less than LEFT, CENTER
	 * and RIGHT in HorizontalAlignment.
	 */
	public static final int length = 3;

	/**
	 * An internal constructor to prevent any instances.
	 */
	private HtmlFixedPageHorizontalAlignment() {
	}

	/**
	 * Returns the name of a field of this class with a given value.
	 * 
	 * @param htmlFixedPageHorizontalAlignment The value of the field.
	 * @return The name of a field with a value of htmlFixedPageHorizontalAlignment.
	 */
	public static String getName(int htmlFixedPageHorizontalAlignment) {
		// An unknown value returns a message string instead of throwing.
		switch (htmlFixedPageHorizontalAlignment) {
			case LEFT:
				return "LEFT";

			case CENTER:
				return "CENTER";

			case RIGHT:
				return "RIGHT";

			default:
				return "Unknown HtmlFixedPageHorizontalAlignment value.";
		}
	}

	/**
	 * Returns the name of an instance represented by the given value, in
	 * camel case with underscores removed.
	 * 
	 * @param htmlFixedPageHorizontalAlignment The value of the instance.
	 * @return The name of an instance represented by the given value in camel
	 *         case with underscores removed.
	 * @see #getName(int)
	 */
	public static String toString(int htmlFixedPageHorizontalAlignment) {
		switch (htmlFixedPageHorizontalAlignment) {
			case LEFT:
				return "Left";

			case CENTER:
				return "Center";

			case RIGHT:
				return "Right";

			default:
				return "Unknown HtmlFixedPageHorizontalAlignment value.";
		}
	}

	/**
	 * Returns the value of a field of this class with a given name.
	 * 
	 * @param htmlFixedPageHorizontalAlignmentName The name of the field. If the
	 *            name does not exist, an exception is thrown
	 * @return The value of a field with a name of htmlFixedPageHorizontalAlignmentName.
	 */
	public static int fromName(String htmlFixedPageHorizontalAlignmentName) {
		// Exact, case-sensitive match. Camel-case names and null throw IllegalArgumentException.
		if ("LEFT".equals(htmlFixedPageHorizontalAlignmentName))
			return LEFT;

		if ("CENTER".equals(htmlFixedPageHorizontalAlignmentName))
			return CENTER;

		if ("RIGHT".equals(htmlFixedPageHorizontalAlignmentName))
			return RIGHT;

		throw new IllegalArgumentException("Unknown HtmlFixedPageHorizontalAlignment name.");
	}

	/**
	 * Returns all possible values for HtmlFixedPageHorizontalAlignment.
	 * @return The values array for HtmlFixedPageHorizontalAlignment.
	 */
	public static int[] getValues() {
		// A new array on each call.
		return new int[] { LEFT, CENTER, RIGHT };
	}
}
