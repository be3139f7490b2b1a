package com.drarorel.tika.asp.words;

/**
 * Specifies the row-height rule.
 * 
 * The row height can be automatic, at least some specific height, or exactly
 * a specific height.
 * 
 * 行高可以是自动的，至少为某个特定高度，或恰好为某个特定高度。
 */
public final class HeightRule {
	/**
	 * Row height is at least the height specified.
	 */
	public static final int AT_LEAST = 0;
	/**
	 * Height is exactly the height specified.
	 */
	public static final int EXACTLY = 1;
	/**
	 * Row height is determined automatically.
	 */
	public static final int AUTO = 2;

	/**
	 * The values are 0, 1 and 2. AT_LEAST is 0, so a zero-initialised field means at-least, not
	 * auto.
	 */
	public static final int length = 3;

	/**
	 * An internal constructor to prevent any instances.
	 */
	private HeightRule() {
	}

	/**
	 * Returns the name of a field of this class with a given value.
	 * 
	 * @param heightRule The value of the field.
	 * @return The name of a field with a value of heightRule.
	 */
	public static String getName(int heightRule) {
		// An unknown value returns a message string rather than throwing.
		switch (heightRule) {
			case AT_LEAST:
				return "AT_LEAST";

			case EXACTLY:
				return "EXACTLY";

			case AUTO:
				return "AUTO";

			default:
				return "Unknown HeightRule value.";
		}
	}

	/**
	 * Returns the name of an instance represented by the given value, in
	 * camel case with underscores removed.
	 * 
	 * @param heightRule The value of the instance.
	 * @return The name of an instance represented by the given value in camel
	 *         case with underscores removed.
	 * @see #getName(int)
	 */
	public static String toString(int heightRule) {
		switch (heightRule) {
			case AT_LEAST:
				return "AtLeast";

			case EXACTLY:
				return "Exactly";

			case AUTO:
				return "Auto";

			default:
				return "Unknown HeightRule value.";
		}
	}

	/**
	 * Returns the value of a field of this class with a given name.
	 * 
	 * @param heightRuleName The name of the field. If the name does not exist,
	 *            an exception is thrown
	 * @return The value of a field with a name of heightRuleName.
	 */
	public static int fromName(String heightRuleName) {
		// Exact, case-sensitive match. "AtLeast" from toString and null both throw
		// IllegalArgumentException.
		if ("AT_LEAST".equals(heightRuleName))
			return AT_LEAST;

		if ("EXACTLY".equals(heightRuleName))
			return EXACTLY;

		if ("AUTO".equals(heightRuleName))
			return AUTO;

		throw new IllegalArgumentException("Unknown HeightRule name.");
	}

	/**
	 * Returns all possible values for HeightRule.
	 * @return The values array for HeightRule.
	 */
	public static int[] getValues() {
		// A new array on each call.
		return new int[] { AT_LEAST, EXACTLY, AUTO };
	}
}
