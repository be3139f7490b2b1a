package com.drarorel.tika.asp.words;

/**
 * Allows to control how MS Word bookmarks in headers and footers are exported.
 * 
 * 控制MS Word页眉和页脚中书签的导出方式。
 */
public final class HeaderFooterBookmarksExportMode {
	/**
	 * Bookmarks in headers and footers are not exported.
	 * 
	 * 页眉和页脚中的书签不会被导出。
	 */
	public static final int NONE = 0;
	/**
	 * Only bookmarks in the first headers and footers in the document are
	 * exported.
	 * 
	 * 只有文档中的第一个页眉和页脚中的书签才会被导出。
	 */
	public static final int FIRST = 1;
	/**
	 * Bookmarks in all headers and footers in the document are exported.
	 * 
	 * 文档中所有页眉和页脚中的书签都会被导出。
	 */
	public static final int ALL = 2;

	/**
	 * Number of values. They run 0 to length - 1, so length can bound a range check or size an
	 * array.
	 */
	public static final int length = 3;

	/**
	 * An internal constructor to prevent any instances.
	 */
	private HeaderFooterBookmarksExportMode() {
	}

	/**
	 * Returns the name of a field of this class with a given value.
	 * 
	 * @param headerFooterBookmarksExportMode The value of the field.
	 * @return The name of a field with a value of
	 *         headerFooterBookmarksExportMode.
	 */
	public static String getName(int headerFooterBookmarksExportMode) {
		// An unknown value returns a message string instead of throwing, unlike fromName.
		switch (headerFooterBookmarksExportMode) {
			case NONE:
				return "NONE";

			case FIRST:
				return "FIRST";

			case ALL:
				return "ALL";

			default:
				return "Unknown HeaderFooterBookmarksExportMode value.";
		}
	}

	/**
	 * Returns the name of an instance represented by the given value, in
	 * camel case with underscores removed.
	 * 
	 * @param headerFooterBookmarksExportMode The value of the instance.
	 * @return The name of an instance represented by the given value in camel
	 *         case with underscores removed.
	 * @see #getName(int)
	 */
	public static String toString(int headerFooterBookmarksExportMode) {
		// This static toString(int) does not override Object.toString.
		switch (headerFooterBookmarksExportMode) {
			case NONE:
				return "None";

			case FIRST:
				return "First";

			case ALL:
				return "All";

			default:
				return "Unknown HeaderFooterBookmarksExportMode value.";
		}
	}

	/**
	 * Returns the value of a field of this class with a given name.
	 * 
	 * @param headerFooterBookmarksExportModeName The name of the field. If the
	 *            name does not exist, an exception is thrown
	 * @return The value of a field with a name of headerFooterBookmarksExportModeName.
	 */
	public static int fromName(String headerFooterBookmarksExportModeName) {
		// Matching is exact and case-sensitive. Camel-case output from toString, such as "First",
		// is rejected, and a null name throws IllegalArgumentException.
		if ("NONE".equals(headerFooterBookmarksExportModeName))
			return NONE;

		if ("FIRST".equals(headerFooterBookmarksExportModeName))
			return FIRST;

		if ("ALL".equals(headerFooterBookmarksExportModeName))
			return ALL;

		throw new IllegalArgumentException("Unknown HeaderFooterBookmarksExportMode name.");
	}

	/**
	 * Returns all possible values for HeaderFooterBookmarksExportMode.
	 * @return The values array for HeaderFooterBookmarksExportMode.
	 */
	public static int[] getValues() {
		// A new array is built on each call, so callers may modify it.
		return new int[] { NONE, FIRST, ALL };
	}
}
