package com.drarorel.tika.asp.words;

/**
 * Specifies how to output size information of an HTML element.
 * 
 * 指定输出HTML元素大小信息的方式。
 */
public final class HtmlElementSizeOutputMode {
	/**
	 * All size information is output.
	 * 输出所有大小信息。
	 */
	public static final int ALL = 0;
	/**
	 * Only relative sizes are output.
	 * 只输出相对大小。
	 */
	public static final int RELATIVE_ONLY = 1;
	/**
	 * No size information is output.
	 * 不输出大小信息。
	 */
	public static final int NONE = 2;

	/**
	 * Here ALL is 0 and NONE is 2, the reverse of HeaderFooterBookmarksExportMode, where NONE is 0
	 * and ALL is 2. Never convert between the two by value.
	 */
	public static final int length = 3;

	/**
	 * An internal constructor to prevent any instances.
	 */
	private HtmlElementSizeOutputMode() {
	}

	/**
	 * Returns the name of a field of this class with a given value.
	 * 
	 * @param htmlElementSizeOutputMode The value of the field.
	 * @return The name of a field with a value of htmlElementSizeOutputMode.
	 */
	public static String getName(int htmlElementSizeOutputMode) {
		// An unknown value returns a message string rather than throwing.
		switch (htmlElementSizeOutputMode) {
			case ALL:
				return "ALL";

			case RELATIVE_ONLY:
				return "RELATIVE_ONLY";

			case NONE:
				return "NONE";

			default:
				return "Unknown HtmlElementSizeOutputMode value.";
		}
	}

	/**
	 * Returns the name of an instance represented by the given value, in
	 * camel case with underscores removed.
	 * 
	 * @param htmlElementSizeOutputMode The value of the instance.
	 * @return The name of an instance represented by the given value in camel
	 *         case with underscores removed.
	 * @see #getName(int)
	 */
	public static String toString(int htmlElementSizeOutputMode) {
		switch (htmlElementSizeOutputMode) {
			case ALL:
				return "All";

			case RELATIVE_ONLY:
				return "RelativeOnly";

			case NONE:
				return "None";

			default:
				return "Unknown HtmlElementSizeOutputMode value.";
		}
	}

	/**
	 * Returns the value of a field of this class with a given name.
	 * 
	 * @param htmlElementSizeOutputModeName The name of the field. If the name
	 *            does not exist, an exception is thrown
	 * @return The value of a field with a name of htmlElementSizeOutputModeName.
	 */
	public static int fromName(String htmlElementSizeOutputModeName) {
		// Exact, case-sensitive match. "RelativeOnly" from toString and null throw
		// IllegalArgumentException.
		if ("ALL".equals(htmlElementSizeOutputModeName))
			return ALL;

		if ("RELATIVE_ONLY".equals(htmlElementSizeOutputModeName))
			return RELATIVE_ONLY;

		if ("NONE".equals(htmlElementSizeOutputModeName))
			return NONE;

		throw new IllegalArgumentException("Unknown HtmlElementSizeOutputMode name.");
	}

	/**
	 * Returns all possible values for HtmlElementSizeOutputMode.
	 * @return The values array for HtmlElementSizeOutputMode.
	 */
	public static int[] getValues() {
		// A new array on each call.
		return new int[] { ALL, RELATIVE_ONLY, NONE };
	}
}
