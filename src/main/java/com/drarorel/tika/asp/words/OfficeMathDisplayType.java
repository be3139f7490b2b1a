package com.drarorel.tika.asp.words;

/**
 * Defines Office Math position relative to the parent Paragraph object.
 */

public final class OfficeMathDisplayType {
	/**
	 * Office Math object and all its child nodes are displayed on their own line.
	 */
	public final static int DISPLAY = 0;
	/**
	 * Office Math object is inline with its child nodes and with the text of the parent Paragraph.
	 */
	public final static int INLINE = 1;

	/**
	 * The number of defined values, matching getValues. OfficeMath reports DISPLAY only for math
	 * object type 1.
	 */
	public final static int length = 2;

	private OfficeMathDisplayType() {
	}

	public static String getName(int officeMathDisplayType) {
		switch (officeMathDisplayType) {
		case 0:
			return "DISPLAY";
		case 1:
			return "INLINE";
		default:
			// An unknown value gives this text instead of an exception.
			return "Unknown OfficeMathDisplayType value.";
		}
	}

	public static String toString(int officeMathDisplayType) {
		switch (officeMathDisplayType) {
		case 0:
			return "Display";
		case 1:
			return "Inline";
		default:
			return "Unknown OfficeMathDisplayType value.";
		}
	}

	public static int fromName(String officeMathDisplayTypeName) {
		// Case-sensitive: only the upper-case names from getName parse.
		if ("DISPLAY".equals(officeMathDisplayTypeName))
			return 0;
		if ("INLINE".equals(officeMathDisplayTypeName))
			return 1;
		throw new IllegalArgumentException("Unknown OfficeMathDisplayType name.");
	}

	public static int[] getValues() {
		return new int[] { 0, 1 };
	}
}
